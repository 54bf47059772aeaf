/*
 * Stand-in for osmdroid bonuspack's MarkerInfoWindow (not served by any registry): the bubble a
 * Marker opens on its MapView, showing the marker's title in the given layout.
 */
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.osmdroid.views.MapView;

public class MarkerInfoWindow {

    protected View mView;
    private final MapView mMapView;

    public MarkerInfoWindow(int layoutResId, MapView mapView) {
        mMapView = mapView;
        mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, (ViewGroup) mapView.getParent(), false);
        mView.setTag(this);
    }

    /**
     * Shows the bubble above the marker's position; onOpen runs before it is added, so a window
     * that closes the others there stays open itself.
     */
    void open(Marker marker, int offsetY) {
        close();
        onOpen(marker);
        mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                marker.getPosition(), MapView.LayoutParams.BOTTOM_CENTER, 0, offsetY));
    }

    /**
     * Only the title is filled in here; bonuspack also shows the description, subdescription and
     * image.
     */
    public void onOpen(Object item) {
        TextView title = (TextView) mView.findViewById(mView.getResources().getIdentifier("bubble_title", "id", mView.getContext().getPackageName()));
        title.setText(((Marker) item).getTitle());
    }

    public void close() {
        if (mView.getParent() != null) {
            mMapView.removeView(mView);
        }
    }

    public static void closeAllInfoWindowsOn(MapView mapView) {
        for (int i = mapView.getChildCount() - 1; i >= 0; i--) {
            Object tag = mapView.getChildAt(i).getTag();
            if (tag instanceof MarkerInfoWindow) {
                ((MarkerInfoWindow) tag).close();
            }
        }
    }
}
