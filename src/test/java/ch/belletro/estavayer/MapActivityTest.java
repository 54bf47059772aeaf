/*
 * Exercises the map screen. It covers markers for a passed list, a single item or a trail route,
 * the scale label, and the settings panel with its validate and cancel. It also covers the
 * position, compass and ad buttons, marker bubbles, and the step-by-step address search. openMap
 * builds the intent a list would send, and markers turns the map's Marker overlays into "type
 * name" strings that tests compare with plain lists. Robolectric shadows feed the sensors and the
 * looper clock.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.view.DetailActivity;
import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.MapActivity;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void buildData() throws Exception {
        StubServer.buildData();
    }

    static MapActivity openMap(TypeData... typeData) throws Exception {
        Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");
        // With no argument the extra is null, as from the bottom bar's map button, and the map
        // starts without items. Otherwise the TypeData array goes in as Parcelables.
        intent.putExtra("typeDataArray", typeData.length == 0 ? null : (Parcelable[]) typeData);
        MapActivity map = Screens.open(intent);
        // The settings are applied 100 ms after the start
        Screens.until(() -> true);
        return map;
    }

    static MapView mapView(MapActivity map) {
        return (MapView) map.findViewById(R.id.mapView);
    }

    /**
     * Lists each Marker overlay in the map's overlay order as its item's type and name.
     */
    static List<String> markers(MapActivity map) {
        List<String> names = new ArrayList<>();
        for (Overlay overlay : mapView(map).getOverlays()) {
            if (overlay instanceof Marker) {
                GenericShort item = (GenericShort) ((Marker) overlay).getRelatedObject();
                // The position marker carries no item
                names.add(item == null ? "me" : item._type + " " + item.name1);
            }
        }
        return names;
    }

    @Test
    public void listShowsAMarkerForEachItemWithCoordinates() throws Exception {
        MapActivity map = openMap(Manager.sharedInstance().getTypeData("RESTAURATION"));
        assertEquals(List.of("RESTAURATION Le Bateau Gourmand", "RESTAURATION Pizzeria du Lac", "RESTAURATION Café de la Gare"), markers(map));
        // Three of the four restaurants get a marker; going by the test name, these are the ones
        // with coordinates. A whole list opens at zoom 11.
        assertEquals(11, mapView(map).getZoomLevel());
    }
    /**
     * Finds a marker by its item's name1, and the first match wins.
     */
    private static Marker marker(MapActivity map, String name) {
        for (Overlay overlay : mapView(map).getOverlays()) {
            if (overlay instanceof Marker && ((GenericShort) ((Marker) overlay).getRelatedObject()).name1.equals(name)) {
                return (Marker) overlay;
            }
        }
        throw new AssertionError("no marker " + name);
    }

    /**
     * Taps the marker's icon on the map and returns the bubble's button.
     */
    static Button tapMarker(MapActivity map, String name) throws Exception {
        // Projects the marker's geographic position to screen pixels, then presses and releases 5
        // px above it, 50 ms apart.
        Point point = mapView(map).getProjection().toPixels(marker(map, name).getPosition(), null);
        mapView(map).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
        mapView(map).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
        // Waits for the bubble the tap opens and returns its more-info button.
        return Screens.until(() -> (Button) mapView(map).findViewById(R.id.bubble_moreinfo));
    }

    /**
     * The settings grids share one adapter type, whose isSelected tells which cells are chosen.
     */
    private static MapActivity.MapSettingButtonAdapter grid(MapActivity map, int id) {
        return (MapActivity.MapSettingButtonAdapter) ((AdapterView<?>) map.findViewById(id)).getAdapter();
    }

    /**
     * Clicks a grid cell by its position, as a tap on it would.
     */
    private static void tapGrid(MapActivity map, int id, int position) {
        ((AdapterView<?>) map.findViewById(id)).performItemClick(null, position, 0);
    }

    @Test
    public void transportTileOneItemAndTrailRoute() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Tile 10 passes the transport stops, which give two markers.
        assertEquals(List.of("TRANSPORT Gare d'Estavayer", "TRANSPORT Débarcadère de Portalban"), markers(Screens.open(Screens.tapTile(home, 10))));

        DetailActivity restaurant = Screens.openDetail(6, "1001");
        restaurant.findViewById(R.id.mapButton).performClick();
        MapActivity one = Screens.open(Screens.nextStartedActivity(restaurant));
        assertEquals(List.of("ONE_GENERIC Le Bateau Gourmand"), markers(one));
        // A single item opens closer, at zoom 17, centred on that item.
        assertEquals(17, mapView(one).getZoomLevel());
        assertEquals(46.8495, mapView(one).getMapCenter().getLatitude(), 1e-4);

        DetailActivity trail = Screens.openDetail(7, "3001");
        trail.findViewById(R.id.mapButton).performClick();
        MapActivity route = Screens.open(Screens.nextStartedActivity(trail));
        // A trail shows one KML marker for its start, plus a Polyline for the route.
        assertEquals(List.of("KML Départ"), markers(route));
        assertTrue(mapView(route).getOverlays().stream().anyMatch(overlay -> overlay instanceof Polyline));
        // Trails show on the topographic map
        assertEquals("ch", mapView(route).getTileProvider().getTileSource().name());
    }

    @Test
    public void zoomShowsTheScale() throws Exception {
        MapActivity map = openMap();
        mapView(map).getController().setZoom(14);
        // The label follows the zoom change with no further call.
        assertEquals("380 m", ((TextView) map.findViewById(R.id.meterPixelTextView)).getText().toString());
    }

    @Test
    public void settingsApplyOnValidateAndCancelRestores() throws Exception {
        MapActivity map = openMap();
        assertEquals(List.of(), markers(map));

        // Interest points: 4 is the restaurants; mobility: 2 is on foot
        map.findViewById(R.id.settingButton).performClick();
        tapGrid(map, R.id.interestPointGridView, 4);
        tapGrid(map, R.id.mobilityGridView, 2);
        // Cancel drops the choices made since the panel opened and hides the panel.
        map.findViewById(R.id.cancelSettingButton).performClick();
        assertFalse(grid(map, R.id.interestPointGridView).isSelected(4));
        assertFalse(grid(map, R.id.mobilityGridView).isSelected(2));
        assertEquals(View.INVISIBLE, map.findViewById(R.id.mapSettingView).getVisibility());

        map.findViewById(R.id.settingButton).performClick();
        tapGrid(map, R.id.interestPointGridView, 4);
        tapGrid(map, R.id.mobilityGridView, 2);
        ((RadioGroup) map.findViewById(R.id.mapSegmentedControl)).check(R.id.button_satellite);
        // Validate applies the choices: three restaurant markers, the satellite tile source, and
        // an extra TilesOverlay.
        map.findViewById(R.id.validateSettingButton).performClick();
        // Waits for the panel to hide before reading the map.
        Screens.until(() -> map.findViewById(R.id.mapSettingView).getVisibility() == View.INVISIBLE);
        assertEquals(3, markers(map).size());
        assertEquals("satellite", mapView(map).getTileProvider().getTileSource().name());
        assertTrue(mapView(map).getOverlays().stream().anyMatch(overlay -> overlay instanceof TilesOverlay));

        // Unselecting then cancelling keeps the restaurants
        map.findViewById(R.id.settingButton).performClick();
        // The cell toggles, so tapping 4 again unchecks the restaurants.
        tapGrid(map, R.id.interestPointGridView, 4);
        map.findViewById(R.id.cancelSettingButton).performClick();
        assertTrue(grid(map, R.id.interestPointGridView).isSelected(4));

        map.findViewById(R.id.settingButton).performClick();
        tapGrid(map, R.id.interestPointGridView, 4);
        map.findViewById(R.id.validateSettingButton).performClick();
        Screens.until(() -> map.findViewById(R.id.mapSettingView).getVisibility() == View.INVISIBLE);
        // Once validated, the unchecking removes every restaurant marker.
        assertEquals(List.of(), markers(map));
    }

    @Test
    public void positionCompassAndAd() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Registered before the map opens, for the compass to use.
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        MapActivity map = openMap();

        // The position button toggles: on adds the position marker, off removes it.
        map.findViewById(R.id.myPositionButton).performClick();
        assertEquals(List.of("me"), markers(map));
        map.findViewById(R.id.myPositionButton).performClick();
        assertEquals(List.of(), markers(map));
        map.findViewById(R.id.myPositionButton).performClick();
        assertEquals(List.of("me"), markers(map));

        map.findViewById(R.id.rotateMapButton).performClick();
        shadowOf(sensorManager).sendSensorEventToListeners(new SensorEvent(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, new float[]{0, 0, 9.81f}));
        // One reading is sent per sensor, and the expected angle comes from the pair.
        shadowOf(sensorManager).sendSensorEventToListeners(new SensorEvent(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, new float[]{20, 0, -40}));
        // The phone lies flat, its top towards the west
        assertEquals(-90, mapView(map).getRotation(), 0.1);
        map.findViewById(R.id.rotateMapButton).performClick();
        // Turning the compass off sets the rotation back to exactly 0.
        assertEquals(0, mapView(map).getRotation(), 0);

        map.findViewById(R.id.adButton).performClick();
        Generic partner = Screens.nextStartedActivity(map).getParcelableExtra("generic");
        // Which partner shows depends on the rotation, so only membership is checked.
        assertTrue(List.of("101", "102", "103", "104").contains(partner.ID));

        // Left with the compass on: the sensors and the ads stop
        map.findViewById(R.id.rotateMapButton).performClick();
        ImageButton ad = (ImageButton) map.findViewById(R.id.adButton);
        // Destroying the map with the compass on must unregister the sensor listeners.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(map);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        // The logo on its way may still arrive; none is asked for after
        Picasso.with(map).cancelRequest(ad);
        // Cleared by hand, so a drawable found after 3.1 s of looper time could only come from a
        // new request.
        ad.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(ad.getDrawable());
    }

    @Test
    public void markerBubbleOpensTheDetailOrTheDirections() throws Exception {
        MapActivity map = openMap(Manager.sharedInstance().getTypeData("RESTAURATION"));
        tapMarker(map, "Le Bateau Gourmand").performClick();
        // On a list map, the bubble's button opens the item's detail.
        assertEquals("Le Bateau Gourmand", ((Generic) Screens.nextStartedActivity(map).getParcelableExtra("generic")).name1);

        DetailActivity restaurant = Screens.openDetail(6, "1001");
        restaurant.findViewById(R.id.mapButton).performClick();
        MapActivity one = Screens.open(Screens.nextStartedActivity(restaurant));
        // On a single-item map, the same button asks whether to open directions instead.
        tapMarker(one, "Le Bateau Gourmand").performClick();
        AlertDialog directions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(one.getString(R.string.like_to_open_map), shadowOf(directions).getMessage());
        directions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent maps = Screens.nextStartedActivity(one);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The directions target is the item's latitude and longitude, and that latitude matches
        // the centre checked earlier.
        assertTrue(maps.getDataString().endsWith("&daddr=46.8495,6.8462"));
    }
    /**
     * Builds each row's view and reads its title label, the text the user sees.
     */
    private static List<String> searchRows(ListView results) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            rows.add(((TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.titleLabel)).getText().toString());
        }
        return rows;
    }

    @Test
    public void addressSearchGoesFromCityToStreetToHouse() throws Exception {
        MapActivity map = openMap();
        EditText field = (EditText) map.findViewById(R.id.searchEditText);
        ListView results = (ListView) map.findViewById(R.id.searchListView);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.setText("Esta");
        List<String> cities = List.of("Estavayer-le-Gibloux 1695", "Estavayer-le-Lac 1470");
        // Results come later, so the wait returns the list once it matches and null until then.
        assertEquals(cities, Screens.until(() -> searchRows(results).equals(cities) ? searchRows(results) : null));

        // The second city, then its streets under a header that names it
        results.performItemClick(null, 1, 0);
        map.findViewById(R.id.refineSearchStepButton).performClick();
        // Row 0 is a header naming the city, postcode first, and the streets follow it.
        List<String> streets = List.of("1470 Estavayer-le-Lac", "Grand-Rue", "Rue du Port", "Route de Payerne");
        assertEquals(streets, Screens.until(() -> searchRows(results).equals(streets) ? searchRows(results) : null));

        // Typing narrows the streets; Enter shows every one of them on the map
        field.setText("Rue du");
        Screens.until(() -> searchRows(results).equals(List.of("1470 Estavayer-le-Lac", "Rue du Port")));
        field.setText("");
        // R matches the starts of street names: Grand-Rue, which only contains an R, drops out,
        // while the header stays.
        field.setText("R");
        List<String> rStreets = List.of("1470 Estavayer-le-Lac", "Rue du Port", "Route de Payerne");
        Screens.until(() -> searchRows(results).equals(rStreets));
        // Enter puts a marker on each listed street, leaving out the header.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("ADDRESS Rue du Port", "ADDRESS Route de Payerne"), markers(map));

        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.setText("Estavayer-le-Lac");
        Screens.until(() -> searchRows(results).equals(List.of("Estavayer-le-Lac 1470")));
        results.performItemClick(null, 0, 0);
        map.findViewById(R.id.refineSearchStepButton).performClick();
        Screens.until(() -> searchRows(results).equals(streets));
        results.performItemClick(null, 1, 0);
        map.findViewById(R.id.refineSearchStepButton).performClick();
        // Picking row 1, Grand-Rue, leads to its house numbers under a header naming the city and
        // the street.
        List<String> houses = List.of("1470 Estavayer-le-Lac, Grand-Rue", "1", "3");
        assertEquals(houses, Screens.until(() -> searchRows(results).equals(houses) ? searchRows(results) : null));

        // Back steps back to the streets, then the last house is displayed
        map.onBackPressed();
        // Back returns to the street step, with the city as the field's hint.
        assertEquals("Estavayer-le-Lac", field.getHint().toString());
        // Refining again reaches the houses of the street chosen before.
        map.findViewById(R.id.refineSearchStepButton).performClick();
        Screens.until(() -> searchRows(results).equals(houses));
        results.performItemClick(null, 2, 0);
        // Row 2 is house 3. Displaying it puts one marker there and centres the map near latitude
        // 46.8502.
        map.findViewById(R.id.displaySearchStepButton).performClick();
        assertEquals(List.of("ADDRESS 3 Grand-Rue"), markers(map));
        assertEquals(46.8502, mapView(map).getMapCenter().getLatitude(), 5e-4);
    }
}
