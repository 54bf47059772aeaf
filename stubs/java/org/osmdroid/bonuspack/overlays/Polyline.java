/*
 * Stand-in for osmdroid bonuspack's Polyline (not served by any registry): draws a line through
 * its points on the map in its colour and width.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Projects each stored point to screen pixels on every draw and strokes one anti-aliased path
 * through them, drawing nothing on shadow passes or with fewer than two points.
 */
public class Polyline extends Overlay {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<GeoPoint> mPoints = new ArrayList<>();

    public Polyline(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setPoints(List<GeoPoint> points) {
        mPoints = new ArrayList<>(points);
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mPoints.size() < 2) {
            return;
        }
        Path path = new Path();
        Point point = new Point();
        for (int i = 0; i < mPoints.size(); i++) {
            mapView.getProjection().toPixels(mPoints.get(i), point);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, mPaint);
    }
}
