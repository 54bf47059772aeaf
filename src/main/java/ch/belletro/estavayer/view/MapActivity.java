/*
 * Runs the map screen. It builds the layer buttons, draws a tiled map with markers for each chosen
 * data type, and offers a settings panel for the base map and overlay layers. It also searches an
 * address in three steps (city, street, house number) through a web service. settingSelectionMap
 * is the shared selection state, keyed by data type or tile URL: the grids and base-map buttons
 * write it, and validateSettingPressed reads it to pick tiles, rebuild typeDataArray through
 * mapSettingTypeChanged and redraw through displayAnnotations. Search requests leave through
 * sendRequestToUrl and come back through the local broadcast receiver, which fills
 * searchCityAddressArray at the level set by addressSearchStep; the list adapter, step buttons and
 * back key read that same step and its indexes.
 */
package ch.belletro.estavayer.view;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.Address;
import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Database;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.util.BitmapScreenShot;
import ch.belletro.estavayer.util.Downloader;
import ch.belletro.estavayer.viewsetting.MapSettingButton;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.makeramen.segmented.SegmentedRadioGroup;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.MarkerInfoWindow;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Main map view.
 */
public class MapActivity extends Activity {
    // Private vars:
    private int[] animationPreviousRect = null; // Animation when screen sliding into view
    /**
     * Set to this activity in onCreate. Dialogs, string lookups and Picasso loads in this class
     * read it, including from anonymous listeners and the inner classes.
     */
    private static Context context;
    /**
     * Guards onWindowFocusChanged so the entry animation or plain reveal happens on the first
     * focus change only, not on every later one.
     */
    private Boolean viewLoaded = false;
    // Map
    private static MapView mapView;
    /**
     * Created anew on each short tap in the map touch listener. CustomInfoWindow.onOpen removes
     * its pending runnable so opening a bubble does not also toggle the bars. It stays null until
     * the first short tap.
     */
    private Handler clicHandler;
    private Runnable clicHandlerRunnable;
    private MapController mapController;
    /**
     * Indexed by zoom level, 21 entries, each about half the previous one and the last 0. onZoom
     * multiplies the current level's entry into the scale-bar text, and computeZoom scans it for
     * the first entry below a computed distance per pixel.
     */
    double[] zoomLevel = {156.412, 78.206, 39.103, 19.551, 9.776, 4.888, 2.444, 1.222, .61, .305, .152, .076, .038, .019, .0095, .0047, .0023, .0011, .0005, .0002, 0};
    /**
     * Touch-down position, compared at touch-up with Constants.kTouchMoveThresholdForClick to tell
     * a tap from a drag or pinch.
     */
    float oldX, oldY;
    /**
     * Base-map provider created once in initView. changeMapTilesWithSource swaps its source and
     * clears its cache, and onBackPressed detaches it before leaving.
     */
    private MapTileProviderBasic mapTileProvider;
    private XYTileSource mapTileSource;
    // Settings
    private RadioButton button_swisstopo, button_map, button_satellite;
    private SegmentedRadioGroup mapSegmentedControl;
    /**
     * Every layer button, filled in onCreate before initView runs. initView splits it into the two
     * grids by mapSettingType, and addAnnotation and mapSettingTypeOf search it by dataType.
     */
    private ArrayList<MapSettingButton> mapSettingButtonArray = new ArrayList<>();
    /**
     * Order matters to displayAnnotations: each layer's branch can recenter and zoom the map, so
     * the last entry processed decides the view.
     */
    private ArrayList<TypeData> typeDataArray; // Contains all typeData we want to show on top of map
    /**
     * Selection state keyed by TypeData.type for point layers and by tile URL for base maps and
     * mobility layers. A missing key returns null, so several readers check for null before
     * unboxing.
     */
    private HashMap<String, Boolean> settingSelectionMap;
    /**
     * Snapshot taken when the settings panel opens; the cancel button restores settingSelectionMap
     * from it. It is null until the panel has been opened once.
     */
    private HashMap<String, Boolean> settingSelectionCopyMap;
    private TextView interestPointTextView;
    private MapSettingButtonAdapter interestPointAdapter;
    private TwoWayGridView interestPointGridView;
    private TextView suisseMobileTextView;
    private MapSettingButtonAdapter mobilityAdapter;
    private TwoWayGridView mobilityGridView;
    private ImageButton rotateMapButton, myPositionButton, findItineraryButton, settingButton;
    private Marker myPositionMarker;
    private Button cancelSettingButton, validateSettingButton;
    private ProgressBar settingProgressBar;
    private Button searchCancelButton, refineSearchStepButton, cancelSearchStepButton, displaySearchStepButton;
    // Compass
    private SensorManager sensorManager;
    /**
     * Default sensors looked up in onCreate; they are registered with CompassListener only while
     * the rotate button is selected.
     */
    private Sensor accelerometer;
    private Sensor magnetometer;
    // Ad
    private ImageButton adButton;
    /**
     * Drives the ad rotation loop. It stays null when no partner entries exist, which onDestroy
     * checks before removing callbacks.
     */
    private Handler backgroundAdHandler;
    /**
     * Partner currently shown on the ad button; the ad click reads its ID. It is null until the
     * first rotation has run.
     */
    private GenericShort genericShortAd;
    private ArrayList<GenericShort> genericShortAdList;
    // Animation
    private RelativeLayout screenView;
    /**
     * Transform from full screen to the launching rect, computed in onWindowFocusChanged and
     * reused by onBackPressed to run the exit animation in reverse.
     */
    float scaleX, scaleY, translateX, translateY;
    // View vars
    private RelativeLayout mapSettingView;
    /**
     * Header and bottom bars; a short tap on the map shows or hides both together.
     */
    private LinearLayout headerLayout, bottomLayout;
    private ImageView meterPixelImageView;
    private TextView meterPixelTextView;
    //Search
    private ListView searchListView;
    /**
     * Indexes picked in the search list. cityIndex indexes searchCityAddressArray, streetIndex
     * that city's streetArray, and houseIndex that street's houseArray. Street and house indexes
     * are list position minus one, because row 0 is a header.
     */
    int cityIndex, streetIndex, houseIndex;
    private SearchListAdapter searchListAdapter;
    /**
     * Shared with SearchListAdapter: cities at the top level, each holding streetArray, each
     * street holding houseArray; the receiver fills one level per step.
     */
    private ArrayList<Address.City> searchCityAddressArray;
    private LinearLayout searchStepLayout;
    private EditText searchEditText;
    /**
     * -1 idle, 0 city, 1 street, 2 house number, 3 house chosen. The text watcher, the list
     * adapter, the receiver, displayOnMap and the back key all branch on it.
     */
    private int addressSearchStep;
    /**
     * True while a download is pending; list taps are ignored meanwhile, and onReceive clears it.
     */
    private boolean lockSearch;
    // Background image
    private Bitmap screenBackgroundBitmap;
    private ImageView screenBackgroundImageView, settingBackgroundImageView;
    // Address from detail view
    private String currentID;
    /**
     * currentID and currentTypeData are set together just before a detail screen opens;
     * openGenericDetailActivity reads both.
     */
    private TypeData currentTypeData;

    /**
     * Order matters here: typeDataArray and settingSelectionMap come from the intent, the receiver
     * is registered for both download outcomes, mapSettingButtonArray is filled, and only then
     * initView runs, because it splits those buttons into grids and restores their selection. The
     * sensors are looked up last, since only the rotate button uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        context = this;
        Manager.sharedInstance().mapViewActivityOpen();

        // Map intercept from previous view
        Intent intent = getIntent();
        // If building the list from the extra throws a NullPointerException, the map starts with
        // an empty layer list instead.
        try {
            typeDataArray = new ArrayList<>(Arrays.asList(TypeData.toMyObjects(getIntent().getParcelableArrayExtra("typeDataArray"))));
        } catch (NullPointerException e) {
            typeDataArray = new ArrayList<>();
        }
        settingSelectionMap = new HashMap<>();
        // Each type passed in starts selected, so its grid cell shows as on and
        // mapSettingTypeChanged keeps it instead of removing it.
        if (typeDataArray != null) {
            for (TypeData typeData : typeDataArray) {
                settingSelectionMap.put(typeData.type, true);
            }
        }
        animationPreviousRect = intent.getIntArrayExtra("animationPreviousRect"); // animation view UI
        // The caller can ask for the shared screenshot bitmap as backdrop; otherwise the backdrop
        // view keeps its layout default.
        if (intent.getBooleanExtra("useBitmapScreenShot", false)) {
            screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
        } else {
            screenBackgroundBitmap = null;
        }

        searchCityAddressArray = new ArrayList<>();
        // -1 means no address search is running; onBackPressed treats -1 as the signal to leave
        // the screen.
        addressSearchStep = -1;

        // Broadcast listener for download completion
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationAddressDownloadSuccess));
        // One receiver for both actions; onReceive tells them apart and clears lockSearch in both.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationAddressDownloadError));

        // Fill the map sections buttons
        MapSettingButton myDetailButton;

        // Point-of-interest buttons: dataType is a TypeData type, used as the settingSelectionMap
        // key and by addAnnotation to pick marker icons, mapPictureON for items whose partnerRank
        // is not "99" and mapPictureOFF for the others.
        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeHebergement;
        myDetailButton.labelText = context.getString(R.string.HEBERGEMENT);
        myDetailButton.backgroundImage = R.drawable.map_hebergement;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapHebergement1;
        myDetailButton.mapPictureOFF = Constants.kImageMapHebergement0;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeDestination;
        myDetailButton.labelText = context.getString(R.string.DESTINATION);
        myDetailButton.backgroundImage = R.drawable.map_region;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapDivertissement1;
        myDetailButton.mapPictureOFF = Constants.kImageMapDivertissement0;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeActivity;
        myDetailButton.labelText = context.getString(R.string.ACTIVITY);
        myDetailButton.backgroundImage = R.drawable.map_activite;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapActivite1;
        myDetailButton.mapPictureOFF = Constants.kImageMapActivite1;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeService;
        myDetailButton.labelText = context.getString(R.string.INFORMATION);
        myDetailButton.backgroundImage = R.drawable.map_service;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapService1;
        myDetailButton.mapPictureOFF = Constants.kImageMapService0;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeRestauration;
        myDetailButton.labelText = context.getString(R.string.RESTAURATION);
        myDetailButton.backgroundImage = R.drawable.map_restaurant;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapRestaurant1;
        myDetailButton.mapPictureOFF = Constants.kImageMapRestaurant0;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeTrail;
        myDetailButton.labelText = context.getString(R.string.TRAIL);
        myDetailButton.backgroundImage = R.drawable.map_trail;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapTrail1;
        myDetailButton.mapPictureOFF = Constants.kImageMapTrail1;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeManifestation;
        myDetailButton.labelText = context.getString(R.string.MANIFESTATION);
        myDetailButton.backgroundImage = R.drawable.map_manifestation;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapManifestation1;
        myDetailButton.mapPictureOFF = Constants.kImageMapManifestation1;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeCommerce;
        myDetailButton.labelText = context.getString(R.string.COMMERCE);
        myDetailButton.backgroundImage = R.drawable.map_commerce;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapCommerce1;
        myDetailButton.mapPictureOFF = Constants.kImageMapCommerce0;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeTransport;
        myDetailButton.labelText = context.getString(R.string.TRANSPORT);
        myDetailButton.backgroundImage = R.drawable.map_transport;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapTransport1;
        myDetailButton.mapPictureOFF = Constants.kImageMapTransport1;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingInterestPoint;
        myDetailButton.dataType = Constants.kTypeWebcam;
        myDetailButton.labelText = context.getString(R.string.WEBCAM);
        myDetailButton.backgroundImage = R.drawable.map_oeil;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        myDetailButton.mapPictureON = Constants.kImageMapWebcam1;
        myDetailButton.mapPictureOFF = Constants.kImageMapWebcam0;
        myDetailButton.hasAccessory = true;
        mapSettingButtonArray.add(myDetailButton);

        // Mobility buttons: dataType is a tile URL. validateSettingPressed adds it as a
        // transparent overlay, but only the first selected one in its fixed order.
        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingMobility;
        myDetailButton.dataType = "http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/vtt/";
        myDetailButton.labelText = context.getString(R.string.suisseMobileCross);
        myDetailButton.backgroundImage = R.drawable.map_suissemobilecross;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingMobility;
        myDetailButton.dataType = "http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/kanu/";
        myDetailButton.labelText = context.getString(R.string.suisseMobileCanoe);
        myDetailButton.backgroundImage = R.drawable.map_suissemobilecanoe;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingMobility;
        myDetailButton.dataType = "http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/wander/";
        myDetailButton.labelText = context.getString(R.string.suisseMobilePied);
        myDetailButton.backgroundImage = R.drawable.map_suissemobilepied;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingMobility;
        myDetailButton.dataType = "http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/velo/";
        myDetailButton.labelText = context.getString(R.string.suisseMobileVelo);
        myDetailButton.backgroundImage = R.drawable.map_suissemobilevelo;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        mapSettingButtonArray.add(myDetailButton);

        myDetailButton = new MapSettingButton();
        myDetailButton.mapSettingType = MapSettingButton.MapSettingType.mapSettingMobility;
        myDetailButton.dataType = "http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/skate/";
        myDetailButton.labelText = context.getString(R.string.suisseMobileRoller);
        myDetailButton.backgroundImage = R.drawable.map_suissemobileroller;
        myDetailButton.argbTextColor = Color.argb(255, 255, 255, 255);
        mapSettingButtonArray.add(myDetailButton);
        
        // initView reads mapSettingButtonArray, so all buttons must be added before this call.
        initView();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Finds the views, wires every listener, records and applies the first tile source, centers
     * the map, and schedules the first validation and the ad loop. mapController is assigned near
     * the end, so the delayed runnables that use it rely on running later.
     */
    private void initView() {
        // Screen
        screenView = (RelativeLayout) findViewById(R.id.screenView);
        // Kept invisible until onWindowFocusChanged either animates it in or simply shows it.
        screenView.setVisibility(View.INVISIBLE);
        screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
        if (screenBackgroundBitmap != null) {
            screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));
        }
        settingBackgroundImageView = (ImageView) findViewById(R.id.settingBackgroundImageView);
        settingBackgroundImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);
        // General
        mapSettingView = (RelativeLayout) findViewById(R.id.mapSettingView);
        // Hidden until the settings button opens it; validate and cancel hide it again.
        mapSettingView.setVisibility(View.INVISIBLE);

        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

        // Scale bar; its text is rewritten on every zoom event by the map listener.
        meterPixelImageView = (ImageView) findViewById(R.id.meterPixelImageView);
        meterPixelTextView = (TextView) findViewById(R.id.meterPixelTextView);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent scrollEvent) {
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent zoomEvent) {
                // Update the scale bar
                double meterPerPixel = zoomLevel[mapView.getZoomLevel()] * getResources().getDimension(R.dimen.meterPixelImageView_height) * 1000;
                meterPixelTextView.setText(String.valueOf((int) meterPerPixel) + " m");
                return false;
            }
        });
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The down position is stored here and compared at touch-up; moves in between are
                // not looked at.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oldX = event.getX();
                    oldY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A finger that moved past the threshold on either axis counts as a drag or
                    // pinch, so neither the bar toggle nor the bubble closing happens.
                    if (event.getX() > oldX + Constants.kTouchMoveThresholdForClick || event.getX() < oldX - Constants.kTouchMoveThresholdForClick || event.getY() > oldY + Constants.kTouchMoveThresholdForClick || event.getY() < oldY - Constants.kTouchMoveThresholdForClick) {
                        // Avoid InfoWindows to be displayed if the user zoom
                    } else {
                        // A short tap schedules a toggle of both bars 500 ms later and closes open
                        // bubbles at once. If the tap opened a marker bubble,
                        // CustomInfoWindow.onOpen removes this runnable before it fires. The
                        // handler belongs to the UI thread, so runOnUiThread inside it runs the
                        // toggle at once.
                        clicHandler = new Handler();
                        clicHandlerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both bars hidden means show both; any other state hides
                                        // both, which keeps the two in step.
                                        if (headerLayout.getVisibility() == View.GONE && bottomLayout.getVisibility() == View.GONE) {
                                            bottomLayout.setVisibility(View.VISIBLE);
                                            headerLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            bottomLayout.setVisibility(View.GONE);
                                            headerLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            }
                        };
                        clicHandler.postDelayed(clicHandlerRunnable, 500);
                        MarkerInfoWindow.closeAllInfoWindowsOn(mapView);
                    }
                }
                // Returning false lets the map still handle the gesture for panning and zooming.
                return false;
            }
        });

        button_swisstopo = (RadioButton) findViewById(R.id.button_swisstopo);
        button_map = (RadioButton) findViewById(R.id.button_map);
        button_satellite = (RadioButton) findViewById(R.id.button_satellite);
        mapSegmentedControl = (SegmentedRadioGroup) findViewById(R.id.mapSegmentedControl);
        // Picking a base map only records it (applyNow false); the tiles change when the settings
        // are validated.
        mapSegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.button_swisstopo) {
                    changeMapTilesWithSource("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/", false);
                } else if (checkedId == R.id.button_map) {
                    changeMapTilesWithSource("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/", false);
                } else if (checkedId == R.id.button_satellite) {
                    changeMapTilesWithSource("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/", false);
                }
            }
        });

        interestPointTextView = (TextView) findViewById(R.id.interestPointTextView);
        interestPointTextView.setText(context.getString(R.string.interestPoint));
        suisseMobileTextView = (TextView) findViewById(R.id.suisseMobileTextView);
        suisseMobileTextView.setText(context.getString(R.string.mobility));
        // The interest-point grid gets the buttons of that group in their order in
        // mapSettingButtonArray.
        ArrayList<MapSettingButton> settingInterestPointButtonList = new ArrayList<>();
        for (MapSettingButton mapSettingButton : mapSettingButtonArray) {
            if (mapSettingButton.mapSettingType.equals(MapSettingButton.MapSettingType.mapSettingInterestPoint)) {
                settingInterestPointButtonList.add(mapSettingButton);
            }
        }
        interestPointAdapter = new MapSettingButtonAdapter(this, settingInterestPointButtonList);
        interestPointGridView = (TwoWayGridView) findViewById(R.id.interestPointGridView);
        interestPointGridView.setAdapter(interestPointAdapter);
        interestPointGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                // setSelectedPosition toggles the cell, then the new state is stored under the
                // button's dataType; nothing is drawn until validation.
                interestPointAdapter.setSelectedPosition(position);
                MapSettingButton mapSettingButtonSelected = (MapSettingButton) interestPointAdapter.getItem(position);
                settingSelectionMap.put(mapSettingButtonSelected.dataType, interestPointAdapter.isSelected(position));
            }
        });

        ArrayList<MapSettingButton> settingMobilityButtonArray = new ArrayList<>();
        for (MapSettingButton mapSettingButton : mapSettingButtonArray) {
            if (mapSettingButton.mapSettingType.equals(MapSettingButton.MapSettingType.mapSettingMobility)) {
                // add button to selected group
                settingMobilityButtonArray.add(mapSettingButton);
            }
        }
        mobilityAdapter = new MapSettingButtonAdapter(this, settingMobilityButtonArray);
        mobilityGridView = (TwoWayGridView) findViewById(R.id.mobilityGridView);
        mobilityGridView.setAdapter(mobilityAdapter);
        mobilityGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                // Same toggle for mobility layers; here the stored key is the layer's tile URL.
                mobilityAdapter.setSelectedPosition(position);
                MapSettingButton mapSettingButtonSelected = (MapSettingButton) mobilityAdapter.getItem(position);
                settingSelectionMap.put(mapSettingButtonSelected.dataType, mobilityAdapter.isSelected(position));
            }
        });

        rotateMapButton = (ImageButton) findViewById(R.id.rotateMapButton);
        rotateMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the compass off unregisters both sensors, puts the margins back to 0 and
                // resets the map rotation to 0.
                if (rotateMapButton.isSelected()) {
                    rotateMapButton.setSelected(false);
                    rotateMapButton.setBackgroundResource(R.drawable.navigation_boussole);
                    sensorManager.unregisterListener(CompassListener);
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();
                    margin.setMargins(0, 0, 0, 0);
                    mapView.setLayoutParams(margin);
                    mapView.setRotation(0);
                } else {
                    rotateMapButton.setSelected(true);
                    rotateMapButton.setBackgroundResource(R.drawable.navigation_boussole_on);
                    sensorManager.registerListener(CompassListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
                    sensorManager.registerListener(CompassListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();
                    // While the compass is on, the map view extends 300 px past each edge of its
                    // parent, and CompassListener rotates it.
                    margin.setMargins(-300, -300, -300, -300);
                    mapView.setLayoutParams(margin);

                }
            }
        });

        myPositionButton = (ImageButton) findViewById(R.id.myPositionButton);
        myPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off removes the position marker and pans back to the default point. On places a
                // marker at the position stored in Manager and pans there; that position is read
                // once per click.
                if (myPositionButton.isSelected()) {
                    myPositionButton.setSelected(false);
                    myPositionButton.setBackgroundResource(R.drawable.navigation_cible);
                    // displayAnnotations also drops this marker when it clears all overlays, while
                    // the button stays selected.
                    mapView.getOverlays().remove(myPositionMarker);
                    mapView.invalidate();
                    // Go back to Estavayer
                    mapController.animateTo(new GeoPoint(Constants.kDefaultLatitude, Constants.kDefaultLongitude));
                } else {
                    myPositionButton.setSelected(true);
                    myPositionButton.setBackgroundResource(R.drawable.navigation_cible_on);
                    myPositionMarker = new Marker(mapView);
                    myPositionMarker.setPosition(new GeoPoint(Manager.sharedInstance().myLatitude, Manager.sharedInstance().myLongitude));
                    myPositionMarker.setAnchor(0.5f, 1.0f);
                    myPositionMarker.setIcon(getResources().getDrawable(Constants.kImageMapMyPosition));
                    myPositionMarker.setTitle("Me");
                    mapView.getOverlays().add(myPositionMarker);
                    mapView.invalidate();
                    mapController.animateTo(myPositionMarker.getPosition());
                }
            }
        });

        findItineraryButton = (ImageButton) findViewById(R.id.findItineraryButton);
        findItineraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        settingButton = (ImageButton) findViewById(R.id.settingButton);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel only shows it; grid taps inside change settingSelectionMap at
                // once, which is why the copy below is taken.
                mapSettingView.setVisibility(View.VISIBLE);
                // Keep a copy of the actual settings, for cancel if needed
                settingSelectionCopyMap = new HashMap<>(settingSelectionMap);
            }
        });
        cancelSettingButton = (Button) findViewById(R.id.cancelSettingButton);
        cancelSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapSettingView.setVisibility(View.INVISIBLE);
                // Cancel restores the map from the snapshot, clears both grids, then re-marks each
                // cell from the snapshot entries, routed to a grid by mapSettingTypeOf. Entries
                // that belong to no button are base-map URLs and re-check the segmented control.
                settingSelectionMap.clear();
                settingSelectionMap.putAll(settingSelectionCopyMap);
                // A button whose key the snapshot lacks was not selected.
                Arrays.fill(interestPointAdapter.getSelectedPosition(), false);
                Arrays.fill(mobilityAdapter.getSelectedPosition(), false);
                Iterator it = settingSelectionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    if (mapSettingTypeOf((String) pairs.getKey()).equals(MapSettingButton.MapSettingType.mapSettingInterestPoint)) {
                        interestPointAdapter.setSelectedValuePosition((String) pairs.getKey(), (Boolean) pairs.getValue());
                    } else if (mapSettingTypeOf((String) pairs.getKey()).equals(MapSettingButton.MapSettingType.mapSettingMobility)) {
                        mobilityAdapter.setSelectedValuePosition((String) pairs.getKey(), (Boolean) pairs.getValue());
                    } else {
                        // Only an entry whose value is true checks a base-map button. check fires
                        // the segmented listener when the choice changes, which records that
                        // source again without loading tiles.
                        if (pairs.getKey().equals("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/") && (Boolean) pairs.getValue()) {
                            mapSegmentedControl.check(R.id.button_swisstopo);
                        } else if (pairs.getKey().equals("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/") && (Boolean) pairs.getValue()) {
                            mapSegmentedControl.check(R.id.button_map);
                        } else if ((pairs.getKey().equals("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/") && (Boolean) pairs.getValue())) {
                            mapSegmentedControl.check(R.id.button_satellite);
                        }
                    }
                }
                // Cells were changed directly in the adapters' arrays, so both grids must be told
                // to redraw.
                interestPointAdapter.notifyDataSetChanged();
                mobilityAdapter.notifyDataSetChanged();
            }
        });

        settingProgressBar = (ProgressBar) findViewById(R.id.settingProgressBar);
        validateSettingButton = (Button) findViewById(R.id.validateSettingButton);
        validateSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown first; 20 ms later a thread is started that only posts
                // the work back to the UI thread, where validateSettingPressed runs and then the
                // panel and the bar are hidden.
                settingProgressBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        validateSettingPressed();
                                        mapSettingView.setVisibility(View.INVISIBLE);
                                        settingProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                }, 20);

            }
        });

        adButton = (ImageButton) findViewById(R.id.adButton);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail of the partner last shown by the rotation loop, so
                // genericShortAd must already be set. The table and ID column come from the
                // kTypePartnersGold type data for every ad; the detail opens with
                // animationDirection 2.
                currentTypeData = new TypeData(Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold)); // need to make a copy
                currentID = genericShortAd.ID;
                Generic generic = Database.sharedInstance().getGeneric("SELECT *,partners.feed_id AS partnerID FROM " + currentTypeData.databaseTable + " WHERE " + currentTypeData.databaseIDName + "='" + escapeSql(currentID) + "'", currentTypeData.genericMatchingObjectDatabase, currentTypeData.mediaPictureGenericQuery);
                Database.sharedInstance().queryGeneric(generic, currentTypeData.genericMatchingObjectDatabase);
                Intent intent = new Intent("ch.belletro.estavayer.view.DetailActivity");
                intent.putExtra("typeData", currentTypeData);
                intent.putExtra("generic", generic);
                intent.putExtra("animationDirection", 2);
                startActivity(intent);
            }
        });

        // Step bar holding the refine, display and cancel buttons; it stays hidden until a list
        // row is picked.
        searchStepLayout = (LinearLayout) findViewById(R.id.searchStepLayout);
        searchStepLayout.setVisibility(View.INVISIBLE);
        refineSearchStepButton = (Button) findViewById(R.id.refineSearchStepButton);
        refineSearchStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the search one level deeper, capped at 3, and starts the download for the
                // new level: step 1 loads the chosen city's streets, step 2 the chosen street's
                // house numbers, and step 3 only shows the full address as hint.
                addressSearchStep++;
                addressSearchStep = Math.min(addressSearchStep, 3);
                switch (addressSearchStep) {
                    case 1:
                        // streets
                        sendRequestToUrl("http://api.mapservice.example/webservices/index.php?app=getAddress&city=" + Uri.encode(searchCityAddressArray.get(cityIndex).name) + Constants.kUrlFindAppendStreetAddress + "*");
                        searchEditText.setText("");
                        searchEditText.setHint(context.getString(R.string.enter_street_name));
                        break;
                    case 2:
                        // house numbers
                        sendRequestToUrl("http://api.mapservice.example/webservices/index.php?app=getAddress&city=" + Uri.encode(searchCityAddressArray.get(cityIndex).name) + Constants.kUrlFindAppendStreetIDAddress + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).ID);
                        searchEditText.setText("");
                        searchEditText.setHint(searchCityAddressArray.get(cityIndex).name + ", " + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).name);
                        break;
                    case 3:
                        // house is already given, no need for further search
                        searchEditText.setText("");
                        searchEditText.setHint(searchCityAddressArray.get(cityIndex).name + ", " + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).name + " " + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.get(houseIndex).name);
                        break;
                }
                searchStepLayout.setVisibility(View.INVISIBLE);

            }
        });

        displaySearchStepButton = (Button) findViewById(R.id.displaySearchStepButton);
        displaySearchStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows only the item picked at the current step (allCurrent false), then closes
                // the step bar.
                hideKeyboard();
                displayOnMap(false);
                searchStepLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Cancel only hides the step bar; the step and the picked indexes stay as they were.
        cancelSearchStepButton = (Button) findViewById(R.id.cancelSearchStepButton);
        cancelSearchStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchStepLayout.setVisibility(View.INVISIBLE);
            }
        });

        searchCancelButton = (Button) findViewById(R.id.searchCancelButton);
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the address markers and returns the search to idle.
                resetSearch(true);
            }
        });

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // With a connection, a touch while idle or at the city step starts the city step
                // and shows the list; later steps keep their hint. The keyboard is shown from a
                // posted runnable, after this touch has been handled. Without a connection a
                // dialog explains that search is off. Returning false lets the field still take
                // focus.
                if (Manager.sharedInstance().isNetworkConnected) {
                    searchListView.setVisibility(View.VISIBLE);
                    if (addressSearchStep <= 0) {
                        searchEditText.setText("");
                        searchEditText.setHint(context.getString(R.string.enter_city_name));
                        addressSearchStep = 0;
                    }
                    searchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                        }
                    });
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(context.getString(R.string.no_connection)).setMessage(context.getString(R.string.no_address_search)).setCancelable(false).setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                }
                            }
                            ).create().show();
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchString = String.valueOf(searchEditText.getText());
                if (before == 0) {
                    // addition
                    switch (addressSearchStep) {
                        case 0:
                            // city
                            sendRequestToUrl("http://api.mapservice.example/webservices/index.php?app=getAddress&city=" + Uri.encode(searchString));
                            break;
                        case 1:
                            // street
                            sendRequestToUrl("http://api.mapservice.example/webservices/index.php?app=getAddress&city=" + Uri.encode(searchCityAddressArray.get(cityIndex).name) + Constants.kUrlFindAppendStreetAddress + Uri.encode(searchString));
                            break;
                        default:
                            // house is already given, no need for further search
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down shows every result of the current step on the map; returning
                // true consumes only that key, other keys reach the field.
                boolean validate = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            validate = true;
                            break;
                        default:
                            break;
                    }
                }
                if (validate) {
                    hideKeyboard();
                    displayOnMap(true);
                }
                return validate;
            }
        });

        // The adapter keeps this same list object in its data field, and getCount reads
        // searchCityAddressArray too, so the receiver's changes show after notifyDataSetChanged.
        searchListAdapter = new SearchListAdapter(this, R.layout.list_item_map_search, searchCityAddressArray);

        searchListView = (ListView) findViewById(R.id.searchListView);
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView arg0, View arg1, int position, long id) {
                // Taps are ignored while a download is pending. At step 0 the position is the city
                // index. At steps 1 and 2 row 0 is the header: every tap re-highlights it, and
                // other rows set the index to position − 1, so position 3 picks street or house 2.
                if (!lockSearch) {
                    switch (addressSearchStep) {
                        case 0:
                            // city to street
                            hideKeyboard();
                            searchStepLayout.setVisibility(View.VISIBLE);
                            refineSearchStepButton.setVisibility(View.VISIBLE);
                            refineSearchStepButton.setText(context.getString(R.string.find_street));
                            cityIndex = position;
                            break;
                        case 1:
                            searchListAdapter.setSelectedPosition(0);
                            if (position != 0) {
                                // subtract 1 from position, as position 0 is the header line
                                hideKeyboard();
                                searchStepLayout.setVisibility(View.VISIBLE);
                                refineSearchStepButton.setVisibility(View.VISIBLE);
                                refineSearchStepButton.setText(context.getString(R.string.find_street_number));
                                streetIndex = position - 1;
                            }
                            break;
                        case 2:
                            searchListAdapter.setSelectedPosition(0);
                            if (position != 0) {
                                hideKeyboard();
                                searchStepLayout.setVisibility(View.VISIBLE);
                                // At the house step there is no deeper level, so only display and
                                // cancel remain on the step bar.
                                refineSearchStepButton.setVisibility(View.INVISIBLE);
                                houseIndex = position - 1;
                            }
                            break;
                    }

                }
            }
        });
        // The result list stays hidden until the search field is touched.
        searchListView.setVisibility(View.INVISIBLE);

        mapView.setMultiTouchControls(true);
        mapView.setClickable(true);

        // One provider for the base map, kept so changeMapTilesWithSource can swap its source and
        // clear its cache.
        mapTileProvider = new MapTileProviderBasic(mapView.getContext());

        // Restore settings
        for (Map.Entry<String, Boolean> settingItem : settingSelectionMap.entrySet()) {
            // Marks interest-point cells for the selected types; keys that match no cell, such as
            // URLs, change nothing.
            interestPointAdapter.setSelectedValuePosition(settingItem.getKey(), settingItem.getValue());
        }

        // Records and applies the street map as base; an itinerary type passed in then replaces it
        // with the topomaps source.
        changeMapTilesWithSource("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/", true);

        // Set the right map source
        if (typeDataArray != null) {
            for (TypeData typeData : typeDataArray) {
                if (typeData.type.equals(Constants.kTypeKmlItinerary)) {
                    changeMapTilesWithSource("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/", true);
                }
            }
        }

        // With no layers passed in, the map pans to the default point 100 ms later, by which time
        // mapController below has been assigned.
        if (typeDataArray != null && typeDataArray.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapController.animateTo(new GeoPoint(Constants.kDefaultLatitude, Constants.kDefaultLongitude));
                }
            }, 100);
        }
        // mapController must be set before resetSearch, which draws annotations through
        // displayAnnotations, and before the delayed validation.
        mapController = (MapController) mapView.getController();
        mapController.setCenter(new GeoPoint(Constants.kDefaultLatitude, Constants.kDefaultLongitude));
        mapController.setZoom(Constants.kDefaultZoom);
        resetSearch(false);
        // The first validation runs 100 ms later; it applies the recorded base map, builds
        // typeDataArray and draws the markers.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                validateSettingPressed();
            }
        }, 100);

        // Fill GenericShortAd list for random ad click
        genericShortAdList = new ArrayList<>();
        // Gold, silver and bronze partner entries are merged into one list in that order;
        // getTypeData must return non-null for all three tiers here.
        TypeData buffer = Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold);
        for (GenericShort g : buffer.genericShortArray) {
            genericShortAdList.add(g);
        }
        buffer = Manager.sharedInstance().getTypeData(Constants.kTypePartnersSilver);
        for (GenericShort g : buffer.genericShortArray) {
            genericShortAdList.add(g);
        }
        buffer = Manager.sharedInstance().getTypeData(Constants.kTypePartnersBronze);
        for (GenericShort g : buffer.genericShortArray) {
            genericShortAdList.add(g);
        }
        if (genericShortAdList.size() > 0) {
            backgroundAdHandler = new Handler();
            // Every 3 s this shows a random partner from the gold, silver and bronze lists
            // combined. The runnable reposts itself until onDestroy removes it. It is
            // started only if the list is not empty, because nextInt(0) would throw.
            backgroundAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The random index covers the whole merged list, so each entry has the same
                    // chance at every refresh.
                    genericShortAd = genericShortAdList.get(new Random().nextInt(genericShortAdList.size()));
                    if (genericShortAd != null) {
                        // Replace the image url with a standardized one
                        int lastIndex = genericShortAd.thumbnailUrl.lastIndexOf("/");
                        StringBuilder urlBuffer = new StringBuilder(genericShortAd.thumbnailUrl);
                        urlBuffer.replace(lastIndex + 1, genericShortAd.thumbnailUrl.length() + lastIndex, "320x92.png");
                        String logoImageUrl = urlBuffer.toString();
                        // Picasso fits and center-crops the logo into the button, with the empty
                        // placeholder both while loading and on error.
                        Picasso.with(context).load(logoImageUrl).placeholder(R.drawable.placeholder_empty).error(R.drawable.placeholder_empty).fit().centerCrop().into(adButton);
                    }
                    // postDelayed takes milliseconds, so kRefreshAdSecond is used as a millisecond
                    // count here.
                    backgroundAdHandler.postDelayed(this, Constants.kRefreshAdSecond);
                }
            }, 10);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Animate Views
        if (!viewLoaded) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            if (animationPreviousRect != null) {
                // The rect is [left, top, width, height]. The view starts scaled and moved onto
                // that rect, scaling about its center, and animates back to full screen. Example:
                // on 1080x1920, rect {0, 0, 540, 960} gives scale 0.5 and translation 0 − 540 +
                // 270 = −270 by 0 − 960 + 480 = −480.
                scaleX = animationPreviousRect[2] / (float) screenWidth;
                scaleY = animationPreviousRect[3] / (float) screenHeight;
                translateX = (int) (animationPreviousRect[0] - screenWidth / 2.0 + animationPreviousRect[2] / 2.0);
                translateY = (int) (animationPreviousRect[1] - screenHeight / 2.0 + animationPreviousRect[3] / 2.0);
                screenView.setScaleX(scaleX);
                screenView.setScaleY(scaleY);
                screenView.setTranslationX(translateX);
                screenView.setTranslationY(translateY);
                screenView.setAlpha(0.0f);
                screenView.setVisibility(View.VISIBLE);
                screenView.animate().alpha(1.0f).translationX(0).translationY(0).scaleX(1.0f).scaleY(1.0f).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener keeps it from firing on later animations of the
                        // same view, such as the exit animation in onBackPressed.
                        screenView.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

            } else {
                // No animation: show UI directly
                screenView.setVisibility(View.VISIBLE);
            }
            viewLoaded = true;
        }
    }


    /**
     * Returns the search to idle. With deleteAnnotations the address layer is removed from
     * typeDataArray and unselected; markers are redrawn either way, which also recenters the map
     * on what remains.
     */
    private void resetSearch(Boolean deleteAnnotations) {
        if (deleteAnnotations) {
            // The address layer is searched for only when it is selected; the break ends the
            // for-each right after the remove, so iteration never continues over the changed list.
            if (settingSelectionMap.get(Constants.kTypeAddress) != null && settingSelectionMap.get(Constants.kTypeAddress)) {
                // Current
                for (TypeData tD : typeDataArray) {
                    if (tD.type.equals(Constants.kTypeAddress)) {
                        typeDataArray.remove(tD);
                        break;
                    }
                }
            }
            settingSelectionMap.put(Constants.kTypeAddress, false);
        }
        displayAnnotations();
        // -1 clears the row highlight, and step -1 makes getCount return 0, so
        // notifyDataSetChanged empties the list.
        searchListAdapter.setSelectedPosition(-1);
        addressSearchStep = -1;
        // Clear search field
        searchEditText.setText("");
        searchEditText.setHint(context.getString(R.string.enter_city_name));
        searchListAdapter.notifyDataSetChanged();
        hideKeyboard();

        searchStepLayout.setVisibility(View.INVISIBLE);
        searchListView.setVisibility(View.INVISIBLE);
    }

    // Display depending on step :
    // - city location
    // - street location
    // - house location

    private void displayOnMap(Boolean allCurrent) {
        // Builds an address layer of new items from the results: with allCurrent every row of the
        // current step, otherwise only the picked city, street or house. Each ID is "lat,lng", and
        // house names read "number street". The layer then goes into typeDataArray, and the search
        // is reset whatever was found.
        ArrayList<GenericShort> tmpGenericShort = new ArrayList<>();
        GenericShort genericShort;
        TypeData typeData = new TypeData();
        typeData.type = Constants.kTypeAddress;
        // Steps -1 and 3 match no case, so nothing is added and only the reset at the end runs.
        switch (addressSearchStep) {
            case 0:
                if (allCurrent) {
                    for (int i = 0; i < searchCityAddressArray.size(); i++) {
                        genericShort = new GenericShort();
                        genericShort.name1 = searchCityAddressArray.get(i).name;
                        genericShort.latitude = searchCityAddressArray.get(i).latitude;
                        genericShort.longitude = searchCityAddressArray.get(i).longitude;
                        genericShort.ID = genericShort.latitude + "," + genericShort.longitude;
                        tmpGenericShort.add(genericShort);
                    }
                } else {
                    genericShort = new GenericShort();
                    genericShort.name1 = searchCityAddressArray.get(cityIndex).name;
                    genericShort.latitude = searchCityAddressArray.get(cityIndex).latitude;
                    genericShort.longitude = searchCityAddressArray.get(cityIndex).longitude;
                    genericShort.ID = genericShort.latitude + "," + genericShort.longitude;
                    tmpGenericShort.add(genericShort);
                }
                break;
            case 1:
                if (allCurrent) {
                    for (int i = 0; i < searchCityAddressArray.get(cityIndex).streetArray.size(); i++) {
                        genericShort = new GenericShort();
                        genericShort.name1 = searchCityAddressArray.get(cityIndex).streetArray.get(i).name;
                        genericShort.latitude = searchCityAddressArray.get(cityIndex).streetArray.get(i).latitude;
                        genericShort.longitude = searchCityAddressArray.get(cityIndex).streetArray.get(i).longitude;
                        genericShort.ID = genericShort.latitude + "," + genericShort.longitude;
                        tmpGenericShort.add(genericShort);
                    }
                } else {
                    genericShort = new GenericShort();
                    genericShort.name1 = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).name;
                    genericShort.latitude = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).latitude;
                    genericShort.longitude = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).longitude;
                    genericShort.ID = genericShort.latitude + "," + genericShort.longitude;
                    tmpGenericShort.add(genericShort);
                }
                break;
            case 2:
                if (allCurrent) {
                    for (int i = 0; i < searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.size(); i++) {
                        genericShort = new GenericShort();
                        genericShort.name1 = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.get(i).name + " " + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).name;
                        genericShort.latitude = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.get(i).latitude;
                        genericShort.longitude = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.get(i).longitude;
                        genericShort.ID = genericShort.latitude + "," + genericShort.longitude;
                        tmpGenericShort.add(genericShort);
                    }
                } else {
                    genericShort = new GenericShort();
                    genericShort.name1 = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.get(houseIndex).name + " " + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).name;
                    genericShort.latitude = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.get(houseIndex).latitude;
                    genericShort.longitude = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.get(houseIndex).longitude;
                    genericShort.ID = genericShort.latitude + "," + genericShort.longitude;
                    tmpGenericShort.add(genericShort);
                }
                break;
        }
        if (tmpGenericShort.size() != 0) {
            typeData.genericShortArray = tmpGenericShort;
            // If an address layer is already selected, the new one takes its place in
            // typeDataArray; otherwise it is appended and marked selected.
            if (settingSelectionMap.get(typeData.type) != null && settingSelectionMap.get(typeData.type)) {
                // Current
                for (TypeData tD : typeDataArray) {
                    if (tD.type.equals(typeData.type)) {
                        typeDataArray.remove(tD);
                        // Replace
                        typeDataArray.add(typeData);
                        break;
                    }
                }
            } else {
                // Bottom
                typeDataArray.add(typeData);
                settingSelectionMap.put(typeData.type, true);
            }
            displayAnnotations();
            searchListView.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
        // The reset sets the step back to -1, so each display ends the search; displayAnnotations
        // runs once more inside it.
        resetSearch(false);
    }

    private void sendRequestToUrl(String url) {
        // Set before the request. It is cleared when onReceive gets a result, an error or a reply
        // that fails to parse.
        lockSearch = true;
        // Each request uses a new Downloader that posts to the same two actions, so several
        // replies can be pending; onReceive parses each against the step current on arrival.
        Downloader downloader = new Downloader(Constants.kNotificationAddressDownloadSuccess, Constants.kNotificationAddressDownloadError);
        downloader.startDownloadPOST(url);
    }

    /**
     * Marks source as the one base map: checks its segmented button, makes its text black and the
     * other two white, and stores true for it and false for the other two. A source matching none
     * of the three leaves this part unchanged. check fires the listener only on a change, which
     * calls back here with applyNow false and repeats the same puts. With applyNow the tiles are
     * really swapped.
     */
    void changeMapTilesWithSource(String source, Boolean applyNow) {
        // Update button highlight
        if (source.equals("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/")) {
            mapSegmentedControl.check(R.id.button_swisstopo);
            // SwissTopo color
            button_swisstopo.setTextColor(Color.BLACK);
            button_map.setTextColor(Color.WHITE);
            button_satellite.setTextColor(Color.WHITE);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/", true);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/", false);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/", false);
        } else if (source.equals("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/")) {
            mapSegmentedControl.check(R.id.button_map);
            button_swisstopo.setTextColor(Color.WHITE);
            button_map.setTextColor(Color.BLACK);
            button_satellite.setTextColor(Color.WHITE);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/", false);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/", true);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/", false);
        } else if (source.equals("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/")) {
            mapSegmentedControl.check(R.id.button_satellite);
            button_swisstopo.setTextColor(Color.WHITE);
            button_map.setTextColor(Color.WHITE);
            button_satellite.setTextColor(Color.BLACK);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/", false);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/", false);
            settingSelectionMap.put("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/", true);
        }
        if (applyNow) {
            // The last path segment names the tile source: ".../gimaps/1.0.0/street/" splits to a
            // last part "street", since split drops trailing empty strings. Tiles are 256 px PNG
            // within kMinZoom to kMaxZoom.
            String[] sourceParts = source.split("/");
            mapTileSource = new XYTileSource(sourceParts[sourceParts.length - 1], null, Constants.kMinZoom, Constants.kMaxZoom, 256, ".png", new String[]{source});
            // The provider is emptied and its cache cleared before the new source is set, so
            // cached tiles of the old source are gone when the new one draws.
            mapTileProvider.setTileSource(null);
            mapTileProvider.clearTileCache();
            mapTileProvider.setTileSource(mapTileSource);
            mapView.setTileSource(mapTileSource);
            mapView.invalidate();
        }
    }


    /**
     * Clears every overlay (markers, polyline, mobility tiles, position marker) and draws markers
     * again for each entry of typeDataArray. Because mobility tiles are cleared too,
     * validateSettingPressed adds its overlay after calling this.
     */
    void displayAnnotations() {
        mapView.getOverlays().clear();
        mapView.invalidate();
        MarkerInfoWindow.closeAllInfoWindowsOn(mapView);
        for (TypeData typeData : typeDataArray) {
            // A single item: only the first entry is drawn, then the map centers on it at
            // kCloseZoom.
            if (typeData.type.equals(Constants.kTypeOneGeneric)) {
                // One annotation
                Iterator<GenericShort> iterator = typeData.genericShortArray.iterator();
                if (iterator.hasNext()) {
                    GenericShort genericShort = iterator.next();
                    addAnnotation(genericShort, typeData.type);
                    mapController.setCenter(new GeoPoint(Float.parseFloat(genericShort.latitude), Float.parseFloat(genericShort.longitude)));
                    mapController.setZoom(Constants.kCloseZoom);
                }
            } else if (typeData.type.equals(Constants.kTypeAddress)) {
                // The box starts inverted, so the first valid point sets all four bounds. maxLat
                // still at -999 afterwards means nothing was drawn, and the view is left alone.
                double minLat = 999;
                double minLng = 999;
                double maxLat = -999;
                double maxLng = -999;
                float latitude, longitude;
                for (GenericShort genericShort : typeData.genericShortArray) {
                    latitude = 0;
                    longitude = 0;
                    try {
                        latitude = Float.parseFloat(genericShort.latitude);
                        longitude = Float.parseFloat(genericShort.longitude);
                    } catch (NumberFormatException e) {
                    }
                    // Coordinates that fail to parse stay 0, and a 0 latitude or longitude counts
                    // as missing, so that item gets no marker.
                    if (latitude != 0 && longitude != 0) {
                        if (latitude > maxLat) {
                            maxLat = latitude;
                        }
                        if (latitude < minLat) {
                            minLat = latitude;
                        }
                        if (longitude > maxLng) {
                            maxLng = longitude;
                        }
                        if (longitude < minLng) {
                            minLng = longitude;
                        }
                        addAnnotation(genericShort, typeData.type);
                    }
                }
                if (maxLat != -999) {
                    mapController.setCenter(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
                    mapController.setZoom(computeZoom(minLat, minLng, maxLat, maxLng));
                }
            } else if (typeData.type.equals(Constants.kTypeKmlItinerary)) {
                ArrayList<GeoPoint> geoPointArray = new ArrayList<>();
                double minLat = 999;
                double minLng = 999;
                double maxLat = -999;
                double maxLng = -999;
                float latitude, longitude;
                for (GenericShort genericShort : typeData.genericShortArray) {

                    // In an itinerary, items named "x" are track points for the polyline; all
                    // other items become markers.
                    if (genericShort.name1.equals("x")) {
                        // Polyline case
                        latitude = 0;
                        longitude = 0;
                        try {
                            latitude = Float.parseFloat(genericShort.latitude);
                            longitude = Float.parseFloat(genericShort.longitude);
                        } catch (NumberFormatException e) {
                        }
                        if (latitude != 0 && longitude != 0) {
                            if (latitude > maxLat) {
                                maxLat = latitude;
                            }
                            if (latitude < minLat) {
                                minLat = latitude;
                            }
                            if (longitude > maxLng) {
                                maxLng = longitude;
                            }
                            if (longitude < minLng) {
                                minLng = longitude;
                            }
                            // Track points keep their order in genericShortArray, which becomes
                            // the drawing order of the polyline.
                            geoPointArray.add(new GeoPoint(latitude, longitude));
                        }
                    } else {
                        addAnnotation(genericShort, typeData.type);
                    }


                }
                // Construct polyline
                Polyline polyline = new Polyline(this);
                polyline.setColor(Color.RED);
                polyline.setWidth(2);
                polyline.setPoints(geoPointArray);
                mapView.getOverlays().add(polyline);
                mapView.invalidate();
                // move to center
                mapController.setCenter(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
                mapController.setZoom(computeZoom(minLat, minLng, maxLat, maxLng));
            } else {
                // Mutliple annotation
                settingSelectionMap.put(typeData.type, true);
                double minLat = 999;
                double minLng = 999;
                double maxLat = -999;
                double maxLng = -999;
                float latitude, longitude;
                for (GenericShort genericShort : typeData.genericShortArray) {
                    if (genericShort.enabled) {
                        latitude = 0;
                        longitude = 0;
                        try {
                            latitude = Float.parseFloat(genericShort.latitude);
                            longitude = Float.parseFloat(genericShort.longitude);
                        } catch (NumberFormatException e) {
                        }
                        if (latitude != 0 && longitude != 0) {
                            if (latitude > maxLat) {
                                maxLat = latitude;
                            }
                            if (latitude < minLat) {
                                minLat = latitude;
                            }
                            if (longitude > maxLng) {
                                maxLng = longitude;
                            }
                            if (longitude < minLng) {
                                minLng = longitude;
                            }
                            addAnnotation(genericShort, typeData.type);
                        }
                    }
                }
                if (maxLat != -999) {
                    mapController.setCenter(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
                    mapController.setZoom(computeZoom(minLat, minLng, maxLat, maxLng));
                } else {
                    // The dialog appears once for each point layer with nothing to draw, and it
                    // has only an OK button.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(context.getString(R.string.information))
                            .setMessage(context.getString(R.string.no_coordinate))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                        }
                                    }
                            ).create().show();
                }
            }
        }
    }

    /**
     * Creates one marker for the item. The bubble's more-info button is shown except for itinerary
     * points and for kTypeRestauration, kTypeHebergement and kTypeCommerce items whose partnerRank
     * is "99". _type keeps the layer type for the bubble's click handler. Address, single-item and
     * itinerary markers use the red pin; others use the matching button's ON or OFF icon, chosen
     * by partnerRank.
     */
    void addAnnotation(GenericShort genericShort, String type) {
        // Annotation
        Marker marker = new Marker(mapView);
        if (type.equals(Constants.kTypeKmlItinerary)) {
            // KML icon
            marker.setInfoWindow(new CustomInfoWindow(mapView, false));
        } else if(type.equals(Constants.kTypeRestauration) || type.equals(Constants.kTypeHebergement) || type.equals(Constants.kTypeCommerce)){
            // if partner has no available info -> button not available
            if(!genericShort.partnerRank.equals("99")) {
                marker.setInfoWindow(new CustomInfoWindow(mapView, true));
            } else {
                marker.setInfoWindow(new CustomInfoWindow(mapView, false));
            }
        } else {
            marker.setInfoWindow(new CustomInfoWindow(mapView, true));
        }
        genericShort._type = type; // Stored to know which button to display in InfoWindow
        marker.setRelatedObject(genericShort);
        // Coordinates are parsed again here; the address and point-layer paths only call this
        // after both parsed without error.
        marker.setPosition(new GeoPoint(Float.parseFloat(genericShort.latitude), Float.parseFloat(genericShort.longitude)));
        marker.setAnchor(0.5f, 1.0f);
        marker.setTitle(genericShort.name1);
        if (type.equals(Constants.kTypeAddress)) {
            marker.setIcon(getResources().getDrawable(Constants.kImageMapRedPin));
        } else if (type.equals(Constants.kTypeOneGeneric)) {
            marker.setIcon(getResources().getDrawable(Constants.kImageMapRedPin));
        } else if (type.equals(Constants.kTypeKmlItinerary)) {
            marker.setIcon(getResources().getDrawable(Constants.kImageMapRedPin));
        } else {
            // Going through the map settings button
            for (int i = 0; i < mapSettingButtonArray.size(); i++) {
                if (mapSettingButtonArray.get(i).dataType.equals(type)) {
                    if (!genericShort.partnerRank.equals("99")) {
                        marker.setIcon(getResources().getDrawable(mapSettingButtonArray.get(i).mapPictureON));
                    } else {
                        marker.setIcon(getResources().getDrawable(mapSettingButtonArray.get(i).mapPictureOFF));
                    }
                    break;
                }
            }
        }
        mapView.getOverlays().add(marker);
    }

    /**
     * Brings typeDataArray in line with settingSelectionMap. For each key where getTypeData
     * returns non-null, true adds that type unless an entry of that type already exists, and false
     * removes it. An existing entry is kept as it is, so a layer from the intent or the search is
     * not replaced by Manager's copy.
     */
    void mapSettingTypeChanged() {
        // Interest points and Mobility
        Boolean alreadyExists;
        for (String typeDataSelected : settingSelectionMap.keySet()) {
            TypeData typeData = Manager.sharedInstance().getTypeData(typeDataSelected);
            if (typeData != null) {
                if (settingSelectionMap.get(typeDataSelected)) {
                    // Display if not already added
                    alreadyExists = false;
                    for (TypeData td : typeDataArray) {
                        if (td.type.equals(typeDataSelected)) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (!alreadyExists) {
                        typeDataArray.add(typeData);
                    }
                } else {
                    // Hide if already added
                    for (TypeData td : typeDataArray) {
                        if (td.type.equals(typeDataSelected)) {
                            // Only the first entry of that type is removed; the break also ends
                            // the for-each right after the change.
                            typeDataArray.remove(td);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a tile layer over the base map with its own provider, named after the URL's last
     * segment. It only adds; the next displayAnnotations call clears it with all other overlays.
     */
    void addTileSource(String source) {
        // Mobility tiles
        MapTileProviderBasic tileProvider = new MapTileProviderBasic(getApplicationContext());
        final String[] sourceParts = source.split("/");
        final ITileSource tileSource = new XYTileSource(sourceParts[sourceParts.length - 1], null, Constants.kMinZoom, Constants.kMaxZoom, 256, ".png", new String[]{source});
        tileProvider.setTileSource(tileSource);
        final TilesOverlay tilesOverlay = new TilesOverlay(tileProvider, this.getBaseContext());
        // A transparent loading color lets the base map show through tiles that are not loaded
        // yet.
        tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        mapView.getOverlays().add(tilesOverlay);
        mapView.invalidate();
        // A second redraw is asked for 500 ms later, besides the immediate one.
        mapView.postInvalidateDelayed(500);
    }

    void validateSettingPressed() {
        // Maptiles: check which button is selected
        String mapSource = null;
        // The null check comes first because get on a missing key returns null, which cannot be
        // unboxed.
        if (settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/") != null && settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/")) {
            mapSource = "http://tiles.mapservice.example/wms-c/testgi/topomaps/1.0.0/ch/";
        } else if (settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/") != null && settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/")) {
            mapSource = "http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/satellite/";
        } else if (settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/") != null && settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/")) {
            mapSource = "http://tiles.mapservice.example/wms-c/testgi/gimaps/1.0.0/street/";
        }
        changeMapTilesWithSource(mapSource, true);

        // Interest points
        mapSettingTypeChanged();

        // Fill the map with annotations
        displayAnnotations();

        // Mobility: only the first selected layer is added
        if (settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/wander/") != null && settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/wander/")) {
            // Priority is wander, velo, skate, vtt, kanu; other selected layers stay marked in
            // their grid but are not drawn.
            addTileSource("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/wander/");
        } else if (settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/velo/") != null && settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/velo/")) {
            addTileSource("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/velo/");
        } else if (settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/skate/") != null && settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/skate/")) {
            addTileSource("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/skate/");
        } else if (settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/vtt/") != null && settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/vtt/")) {
            addTileSource("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/vtt/");
        } else if (settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/kanu/") != null && settingSelectionMap.get("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/kanu/")) {
            addTileSource("http://tiles.mapservice.example/wms-c/testgi/schweizmobil/1.0.0/kanu/");
        }
    }

    /**
     * Compute distance between two locations (in km).
     *
     * @param lat1 Location 1 latitude.
     * @param lng1 Location 1 longitude.
     * @param lat2 Location 2 latitude.
     * @param lng2 Location 2 longitude.
     */
    private double computeDistance(double lat1, double lng1, double lat2, double lng2) {
        // Spherical law of cosines: the acos of the dot product of both points as unit vectors,
        // times the radius. For two equal points acos(1) gives 0; rounding can push the argument
        // just above 1, where acos returns NaN and computeZoom keeps kDefaultZoom.
        double earthRadius = 6371.0; // in km
        double rlat1 = Math.PI * lat1 / 180;
        double rlng1 = Math.PI * lng1 / 180;
        double rlat2 = Math.PI * lat2 / 180;
        double rlng2 = Math.PI * lng2 / 180;
        return Math.acos(Math.cos(rlat1) * Math.cos(rlat2) * Math.cos(rlng1) * Math.cos(rlng2) + Math.cos(rlat1) * Math.sin(rlng1) * Math.cos(rlat2) * Math.sin(rlng2) + Math.sin(rlat1) * Math.sin(rlat2)) * earthRadius;
    }

    /**
     * Compute zoom level using distance
     *
     * @param minLat Minimum latitude
     * @param minLng Minimum longitude
     * @param maxLat Maximum latitude
     * @param maxLng Maximum longitude
     */
    private int computeZoom(double minLat, double minLng, double maxLat, double maxLng) {
        // Divides the box diagonal distance by the shorter screen side in pixels and returns the
        // level just before the first zoomLevel entry below that value. Example: 10 km over 1080
        // px gives about 0.00926; index 14 (.0095) is not smaller, index 15 (.0047) is, so zoom
        // 14. A single point gives 0, greater than no entry, so kDefaultZoom is kept.
        int zoom = Constants.kDefaultZoom;
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // The shorter screen side in pixels is the divisor, e.g. 1080 on a 1080x1920 screen.
        double screenDistancePixel = Math.min(size.x, size.y);
        double screenDistance = computeDistance(minLat, minLng, maxLat, maxLng);
        double meterPerPixel = screenDistance / screenDistancePixel;
        for (int i = 1; i < zoomLevel.length; i++) {
            if (meterPerPixel > zoomLevel[i]) {
                zoom = i - 1;
                break;
            }
        }
        return zoom;
    }

    // The settings group of the button whose dataType is key; the base map keys belong to none
    private MapSettingButton.MapSettingType mapSettingTypeOf(String key) {
        // Linear scan over all buttons; the first dataType match decides the group.
        for (MapSettingButton mapSettingButton : mapSettingButtonArray) {
            if (mapSettingButton.dataType.equals(key)) {
                return mapSettingButton.mapSettingType;
            }
        }
        return MapSettingButton.MapSettingType.mapSettingNone;
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        // Example: l'abbaye becomes l''abbaye. A null value stays null, and string concatenation
        // then writes the text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    // detail activity
    void openGenericDetailActivity(int animationDirection) {
        // Opens the detail of currentID in currentTypeData. Types with a database ID column are
        // read from SQLite into a Generic and shown in the detail screen. Types without one are
        // looked up in a bundled plist and open a web screen.
        Generic generic = null;
        if (currentTypeData.databaseIDName != null) {
            // Normal case for Generic with sqlite database
            String query;
            // kPartnerTable rows are read directly. Other tables are left-joined with partners
            // whose source_id matches the ID, so a row without a partner still returns, with null
            // partner columns.
            if(!currentTypeData.databaseTable.equals(Constants.kPartnerTable)){
                // if not partners, perform join on partners to know the partner rank
                query = "SELECT *,partners.feed_id AS partnerID FROM " + currentTypeData.databaseTable + " LEFT JOIN partners ON partners.source_id LIKE '" + escapeSql(currentID) + "' WHERE " + currentTypeData.databaseTable + "." + currentTypeData.databaseIDName + "='" + escapeSql(currentID) + "'";
            } else {
                query = "SELECT *,partners.feed_id AS partnerID FROM " + currentTypeData.databaseTable + " WHERE " + currentTypeData.databaseIDName + "='" + escapeSql(currentID) + "'";
            }
            generic = Database.sharedInstance().getGeneric(query,currentTypeData.genericMatchingObjectDatabase, currentTypeData.mediaPictureGenericQuery);
            Database.sharedInstance().queryGeneric(generic, currentTypeData.genericMatchingObjectDatabase);
            Intent intent = new Intent("ch.belletro.estavayer.view.DetailActivity");
            intent.putExtra("typeData", currentTypeData);
            intent.putExtra("generic", generic);
            intent.putExtra("animationDirection", animationDirection);
            startActivity(intent);
        } else {
            // Generic read from a bundled plist resource, shown in a web view
            // genericShortGenerationQuery names the raw resource holding the plist array.
            try (InputStream is = context.getResources().openRawResource(context.getResources().getIdentifier(currentTypeData.genericShortGenerationQuery, null, context.getPackageName()))) {
                // Every plist dictionary whose ID matches is copied into a new Generic, setting
                // each public field whose name equals a key to the value's string form; keys
                // without such a field are ignored, and a later match replaces an earlier one.
                Field[] fields = Generic.class.getFields();
                // The resource must hold an array at the top level; otherwise the cast throws, the
                // catch below prints it and generic stays null.
                NSArray array = (NSArray) PropertyListParser.parse(is);
                NSObject[] items = array.getArray();
                for (NSObject item : items) {
                    if (item.getClass().equals(NSDictionary.class)) {
                        NSDictionary itemDetail = (NSDictionary) item;
                        if (currentID.equals(itemDetail.get("ID").toString())) {
                            generic = new Generic();
                            Iterator it = itemDetail.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pairs = (Map.Entry) it.next();
                                for (int i = 0; i < fields.length; i++) {
                                    if (fields[i].getName().equals(pairs.getKey())) {
                                        try {
                                            fields[i].set(generic, pairs.getValue().toString());
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If no plist entry has the current ID, or parsing fails, generic is still null and
            // nothing opens.
            if (generic == null) return;
            // The web screen gets the Generic's name1 as title and webUrl as address.
            Intent intent = new Intent("ch.belletro.estavayer.view.WebActivity");
            intent.putExtra("title", generic.name1);
            intent.putExtra("url", generic.webUrl);
            startActivity(intent);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the search field's window token, which identifies this activity's window, so the call
     * works whichever view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        if(addressSearchStep > 0) {
            if (settingSelectionMap.get(Constants.kTypeAddress) != null && settingSelectionMap.get(Constants.kTypeAddress)) {
                // Current
                for (TypeData tD : typeDataArray) {
                    if (tD.type.equals(Constants.kTypeAddress)) {
                        typeDataArray.remove(tD);
                        break;
                    }
                }
            }
            settingSelectionMap.put(Constants.kTypeAddress, false);
            displayAnnotations();
            addressSearchStep--;
            // max keeps the step from going below 0.
            addressSearchStep = Math.max(0,addressSearchStep);
            searchListAdapter.notifyDataSetChanged();
            // The step after the decrement picks the hint: 0 empties it, 1 shows the city, 2 the
            // city and street.
            switch (addressSearchStep) {
                case 0:
                    refineSearchStepButton.setVisibility(View.VISIBLE);
                    searchEditText.setText("");
                    searchEditText.setHint("");
                    break;
                case 1:
                    refineSearchStepButton.setVisibility(View.VISIBLE);
                    searchEditText.setText("");
                    searchEditText.setHint(searchCityAddressArray.get(cityIndex).name);
                    break;
                case 2:
                    refineSearchStepButton.setVisibility(View.VISIBLE);
                    searchEditText.setText("");
                    searchEditText.setHint(searchCityAddressArray.get(cityIndex).name + ", " + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).name);
                    break;
                case 3:
                    refineSearchStepButton.setVisibility(View.INVISIBLE);
                    searchEditText.setText("");
                    searchEditText.setHint(searchCityAddressArray.get(cityIndex).name + ", " + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).name + " " + searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.get(houseIndex).name);
                    break;
            }
        } else if (addressSearchStep == -1) {
            // The receiver is unregistered and the tile provider detached before the screen
            // leaves, so late address replies are no longer handled.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
            // Detach Tiles provider
            mapTileProvider.detach();
            if (animationPreviousRect != null) {
                // Plays the entry animation in reverse: back to the stored scale and translation
                // while fading to 0.
                screenView.animate().alpha(0.0f).translationX(translateX).translationY(translateY).scaleX(scaleX).scaleY(scaleY).setDuration(Constants.kHomeButtonAnimationSpeed).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    // finish activity
                    public void onAnimationEnd(Animator animation) {
                        // The result carries kMapActivityFinished as its data Uri; finish runs
                        // only when the exit animation ends.
                        Intent data = new Intent();
                        data.setData(Uri.parse(Constants.kMapActivityFinished));
                        setResult(RESULT_OK, data);
                        finish();
                        // Pairs with mapViewActivityOpen in onCreate; both exit paths here call it
                        // after finish.
                        Manager.sharedInstance().mapViewActivityClosed();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                Intent data = new Intent();
                data.setData(Uri.parse(Constants.kMapActivityFinished));
                setResult(RESULT_OK, data);
                finish();
                Manager.sharedInstance().mapViewActivityClosed();
            }
        } else {
            // Step 0 has no layer to drop: the step goes to -1 and the list and keyboard are
            // hidden, so the next back press leaves the screen.
            addressSearchStep = -1;
            searchListView.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, stops the compass and removes the pending ad runnable, which
        // would otherwise keep reposting itself.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
        sensorManager.unregisterListener(CompassListener);
        if (backgroundAdHandler != null) backgroundAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Keeps the latest accelerometer and magnetometer readings and, once both exist, sets the map
     * rotation to the device azimuth in degrees. It is static, writes through the static mapView,
     * and stores the events' own value arrays.
     */
    private static final SensorEventListener CompassListener = new SensorEventListener() {
        float[] gravity;
        float[] geomagnetic;
        float azimuth;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each event updates only the reading of its own sensor; the matrix is built from the
            // newest pair.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                gravity = event.values;
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                geomagnetic = event.values;
            if (gravity != null && geomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                // When getRotationMatrix returns false, the rotation is left as it was.
                boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll
                    // Radians to degrees: an azimuth of π/2 rotates the map by 90.
                    mapView.setRotation((float) (azimuth * 180 / Math.PI));
                }
            }
        }
    };

    /**
     * Bubble for one marker with a more-info button. For address and single-item markers the
     * button asks first, then opens a maps URL from the stored own position to the item. For other
     * types it opens the item's detail through the first layer of that type in typeDataArray.
     */
    public class CustomInfoWindow extends MarkerInfoWindow {
        private GenericShort selectedGenericShort;

        public CustomInfoWindow(MapView mapView, Boolean buttonEnabled) {
            super(R.layout.bonuspack_bubble, mapView);
            Button btn = (Button) (mView.findViewById(R.id.bubble_moreinfo));
            if (buttonEnabled) {
                btn.setVisibility(View.VISIBLE);
            } else {
                // A disabled button is made invisible, so it keeps its space in the bubble layout.
                btn.setVisibility(View.INVISIBLE);
            }
            btn.setEnabled(buttonEnabled);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedGenericShort._type.equals(Constants.kTypeOneGeneric) || selectedGenericShort._type.equals(Constants.kTypeAddress)) {
                        // Open Google MApView for directions
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle(context.getString(R.string.find_route)).setMessage(context.getString(R.string.like_to_open_map)).setCancelable(false).setNegativeButton(context.getString(R.string.cancel), null).setPositiveButton(
                                        context.getString(R.string.OK),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                        Uri.parse("http://maps.google.com/maps?saddr=" + Manager.sharedInstance().myLatitude + "," + Manager.sharedInstance().myLongitude + "&daddr=" + selectedGenericShort.latitude + "," + selectedGenericShort.longitude));
                                                startActivity(intent);
                                            }
                                        }
                                ).create().show();
                    } else {
                        for (TypeData typeData : typeDataArray) {
                            if (typeData.type.equals(selectedGenericShort._type)) {
                                currentID = selectedGenericShort.ID;
                                currentTypeData = new TypeData(typeData); // need to make a copy
                                openGenericDetailActivity(2);
                                break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onOpen(Object item) {
            super.onOpen(item);
            Marker marker = (Marker) item;
            // The opened marker's item is kept for the more-info button, which reads its _type,
            // coordinates and ID.
            selectedGenericShort = (GenericShort) marker.getRelatedObject();
            MarkerInfoWindow.closeAllInfoWindowsOn(mapView); // Overlapping InfoWindow
            // clicHandler is set only by a short tap; the tap that opened this bubble also
            // scheduled the bar toggle, which is cancelled here.
            clicHandler.removeCallbacks(clicHandlerRunnable); // Need to remove the runnable hiding the headerView after 500ms
        }
    }

    // Receives address download results
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A success reply is a JSON array parsed for the step current on arrival: cities
            // replace searchCityAddressArray, streets the chosen city's streetArray, house numbers
            // the chosen street's houseArray. A parse error partway can leave a list emptied or
            // partly filled, and is printed.
            if (intent.getAction() == Constants.kNotificationAddressDownloadSuccess) {
                String message = intent.getStringExtra("message");
                try {
                    JSONArray jsonArray = new JSONArray(message);
                    JSONObject jsonObject;
                    switch (addressSearchStep) {
                        case 0:
                            // Step 0 rebuilds the city list in place, the same object the search
                            // adapter holds.
                            searchCityAddressArray.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                Address.City city = new Address.City();
                                city.name = jsonObject.getString("city");
                                city.zip = jsonObject.getString("zip");
                                city.longitude = jsonObject.getString("lng");
                                city.latitude = jsonObject.getString("lat");
                                searchCityAddressArray.add(city);
                            }
                            break;
                        case 1:
                            // Streets
                            searchCityAddressArray.get(cityIndex).streetArray.clear();
                            ArrayList<Address.Street> streetArray = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                Address.Street street = new Address.Street();
                                street.ID = jsonObject.getString("id");
                                street.name = jsonObject.getString("street");
                                street.longitude = jsonObject.getString("lng");
                                street.latitude = jsonObject.getString("lat");
                                streetArray.add(street);
                            }
                            searchCityAddressArray.get(cityIndex).streetArray = streetArray;
                            break;
                        case 2:
                            searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.clear();
                            ArrayList<Address.House> houseArray = new ArrayList<>();
                            // For each reply item the inner loop walks to the street at
                            // streetIndex and adds the house to it and to the new list; the new
                            // list then replaces that street's houseArray, so each house appears
                            // once.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                int index = 0;
                                for (Address.Street street : searchCityAddressArray.get(cityIndex).streetArray) {
                                    if (index == streetIndex) {
                                        //houses
                                        jsonObject = jsonArray.getJSONObject(j);
                                        Address.House house = new Address.House();
                                        house.name = jsonObject.getString("hnr");
                                        house.longitude = jsonObject.getString("lng");
                                        house.latitude = jsonObject.getString("lat");
                                        street.houseArray.add(house);
                                        houseArray.add(house);
                                    }
                                    index++;
                                }
                            }
                            searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray = houseArray;
                            break;
                    }
                    // Runs only when the whole reply parsed; the list redraws with the row count
                    // for the current step.
                    searchListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when parsing failed, so list taps work again.
                lockSearch = false;
            } else if (intent.getAction() == Constants.kNotificationAddressDownloadError) {
                lockSearch = false;
            }
        }
    };

    /**
     * Grid adapter over one group of layer buttons, with one Boolean per cell. Unselected cells
     * get a highlight color filter over their image, selected ones none. getItemId returns 0 for
     * every cell.
     */
    public class MapSettingButtonAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<MapSettingButton> data;
        private Boolean[] selectedPosition;

        public MapSettingButtonAdapter(Context context, ArrayList<MapSettingButton> data) {
            this.context = context;
            this.data = data;
            // One flag per button, sized at construction and filled with false; the button list
            // must not change size afterwards.
            selectedPosition = new Boolean[data.size()];
            Arrays.fill(selectedPosition, Boolean.valueOf(false)); // default selection to false
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new cell and ignores convertView, so the filter state set
            // below never carries over between cells.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = new View(this.context);
            gridView = inflater.inflate(R.layout.grid_item_map, null);
            TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
            textView.setText(data.get(position).labelText);
            textView.setTextColor(data.get(position).argbTextColor);
            ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
            imageView.setImageResource(data.get(position).backgroundImage);
            if (this.selectedPosition[position]) {
                imageView.clearColorFilter();
            } else {
                // SRC_ATOP paints the highlight color only over the image's non-transparent
                // pixels.
                imageView.setColorFilter(new PorterDuffColorFilter(this.context.getResources().getColor(R.color.highlight), PorterDuff.Mode.SRC_ATOP));
            }
            return gridView;
        }

        public void setSelectedPosition(int pos) {
            // Toggles rather than sets: tapping a cell twice returns it to its old state.
            selectedPosition[pos] = !selectedPosition[pos];
            notifyDataSetChanged();
        }

        public void setSelectedValuePosition(String dataType, Boolean selectedValue) {
            // Sets every cell whose dataType matches, without redrawing; callers that need a
            // redraw call notifyDataSetChanged themselves.
            for (int i = 0; i < this.data.size(); i++) {
                if (this.data.get(i).dataType.equals(dataType)) {
                    this.selectedPosition[i] = selectedValue;
                }
            }
        }

        /**
         * Returns the adapter's own array, so the Arrays.fill in the cancel handler changes its
         * state directly.
         */
        public Boolean[] getSelectedPosition() {
            return selectedPosition;
        }

        public Boolean isSelected(int pos) {
            return selectedPosition[pos];
        }
    }

    /**
     * List adapter whose rows follow addressSearchStep: cities at step 0, and at steps 1 and 2 a
     * blue header row with the chosen city (and street) followed by streets or house numbers,
     * shifted by one for the header.
     */
    public class SearchListAdapter extends ArrayAdapter<Address.City> {
        private final Context context;
        private ArrayList<Address.City> data;
        private int resource;
        private int selectedPos = -1;	// init value for not-selected


        public SearchListAdapter(Context context, int resource, ArrayList<Address.City> data) {
            super(context, resource, data);
            this.resource = resource;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, so the header's colors do not carry over into
            // other rows.
            View rowView = inflater.inflate(this.resource, parent, false);
            RelativeLayout textLayout = (RelativeLayout) rowView.findViewById(R.id.textLayout);
            TextView titleLabel = (TextView) rowView.findViewById(R.id.titleLabel);
            switch (addressSearchStep) {
                case 0:
                    // City rows read name then zip, while the header rows read zip then name.
                    titleLabel.setText(data.get(position).name + " " + data.get(position).zip);
                    break;
                case 1:
                    if (position == 0) {
                        titleLabel.setText(data.get(cityIndex).zip + " " + data.get(cityIndex).name);
                        titleLabel.setTextColor(Color.WHITE);
                        textLayout.setBackgroundColor(Color.BLUE);
                    } else {
                        titleLabel.setText(data.get(cityIndex).streetArray.get(position - 1).name);
                    }
                    break;
                case 2:
                    if (position == 0) {
                        titleLabel.setText(data.get(cityIndex).zip + " " + data.get(cityIndex).name + ", " + data.get(cityIndex).streetArray.get(streetIndex).name);
                        titleLabel.setTextColor(Color.WHITE);
                        textLayout.setBackgroundColor(Color.BLUE);
                    } else {
                        titleLabel.setText(data.get(cityIndex).streetArray.get(streetIndex).houseArray.get(position - 1).name);
                    }
                    break;
            }
            // The picked row is also drawn white on blue; street and house taps set it to 0, the
            // header, and -1 highlights none.
            if (selectedPos == position) {
                textLayout.setBackgroundColor(Color.BLUE);
                titleLabel.setTextColor(Color.WHITE);
            }
            return rowView;
        }

        // Every time we want to change the position
        public void setSelectedPosition(int pos) {
            selectedPos = pos;
            notifyDataSetChanged(); // fire the event
        }

        public int getSelectedPosition() {
            return selectedPos;
        }

        @Override
        public int getCount() {
            // Returns the total number of rows in the data source
            int count = 0;
            // The row count follows the current step, with the header row at the street and
            // house steps. Any other step (-1 or 3) shows an empty list.
            switch (addressSearchStep) {
                case 0:
                    count = searchCityAddressArray.size();
                    break;
                case 1:
                    // The +1 is the header row: 12 streets give 13 rows.
                    count = searchCityAddressArray.get(cityIndex).streetArray.size() + 1;
                    break;
                case 2:
                    // Same rule at the house step: the chosen street's house count plus the header
                    // row.
                    count = searchCityAddressArray.get(cityIndex).streetArray.get(streetIndex).houseArray.size() + 1;
                    break;
            }
            return count;
        }
    }

}
