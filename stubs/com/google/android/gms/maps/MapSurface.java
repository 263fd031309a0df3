// Stand-in for the map view of Google Maps (a renderer): a plain surface that draws each marker's image where the
// camera places it (a Web-Mercator projection of 256 dp per world at zoom 0) and clicks the marker that a tap hits.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

class MapSurface extends View {

    private final GoogleMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mDensity = context.getResources().getDisplayMetrics().density;
        // Only a flat colour is drawn under the markers; no map tiles are loaded, unlike the SDK.
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDC));
        mPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
    }

    private float[] project(LatLng point) {
        CameraPosition camera = mMap.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom) * mDensity;
        double x = (point.longitude - camera.target.longitude) / 360 * scale;
        double y = (mercator(point.latitude) - mercator(camera.target.latitude)) / (2 * Math.PI) * scale;
        return new float[]{(float) (getWidth() / 2 + x), (float) (getHeight() / 2 - y)};
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = 12 * mDensity;
        for (Marker marker : mMap.getMarkers()) {
            float[] p = project(marker.getPosition());
            Drawable icon = null;
            try {
                icon = marker.getIcon() == null ? null : getContext().getDrawable(marker.getIcon().getResourceId());
            } catch (RuntimeException e) {
                // no such drawable: the plain dot below
            }
            if (icon != null) {
                icon.setBounds((int) (p[0] - half), (int) (p[1] - 2 * half), (int) (p[0] + half), (int) p[1]);
                icon.draw(canvas);
            } else {
                // Without a loadable image a small red dot is drawn, not the SDK's default pin.
                canvas.drawCircle(p[0], p[1] - half, half / 2, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float reach = 24 * mDensity;
            for (Marker marker : mMap.getMarkers()) {
                float[] p = project(marker.getPosition());
                if (Math.abs(event.getX() - p[0]) < reach && Math.abs(event.getY() - (p[1] - reach / 2)) < reach) {
                    return mMap.clickMarker(marker);
                }
            }
        }
        // Every touch is consumed, yet nothing pans or zooms, unlike the SDK's map view.
        return true;
    }
}
