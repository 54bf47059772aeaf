/*
 * Stand-in for osmdroid bonuspack's Marker (not served by any registry): draws its icon at its
 * position on the map, anchored as set, and opens its info window when tapped.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

    private GeoPoint mPosition = new GeoPoint(0.0, 0.0);
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private Drawable mIcon;
    private String mTitle = "";
    private MarkerInfoWindow mInfoWindow;
    private Object mRelatedObject;

    /**
     * With no icon set, this stub draws nothing and ignores taps. With no info window set, taps
     * are ignored too. The library's Marker instead starts with a default icon and a default info
     * window.
     */
    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public void setPosition(GeoPoint position) {
        mPosition = position;
    }

    public GeoPoint getPosition() {
        return mPosition;
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    String getTitle() {
        return mTitle;
    }

    public void setInfoWindow(MarkerInfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void setRelatedObject(Object relatedObject) {
        mRelatedObject = relatedObject;
    }

    public Object getRelatedObject() {
        return mRelatedObject;
    }

    private Rect bounds(MapView mapView) {
        Point point = mapView.getProjection().toPixels(mPosition, null);
        int left = point.x - (int) (mIcon.getIntrinsicWidth() * mAnchorU);
        int top = point.y - (int) (mIcon.getIntrinsicHeight() * mAnchorV);
        return new Rect(left, top, left + mIcon.getIntrinsicWidth(), top + mIcon.getIntrinsicHeight());
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mIcon == null) {
            return;
        }
        mIcon.setBounds(bounds(mapView));
        mIcon.draw(canvas);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        if (mInfoWindow == null || mIcon == null || !bounds(mapView).contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        mInfoWindow.open(this, -(int) (mIcon.getIntrinsicHeight() * mAnchorV));
        return true;
    }
}
