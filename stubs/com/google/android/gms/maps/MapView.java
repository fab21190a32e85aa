// Stand-in for Google Maps' MapView (com.google.android.gms.maps), which is not served here: a plain
// FrameLayout that hosts the stand-in GoogleMap and passes taps and long presses to it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout
{
    private GoogleMap googleMap;
    private CameraPosition savedCamera;
    private final GestureDetector gestureDetector;

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override public boolean onSingleTapUp(MotionEvent e)
            {
                googleMap.onTap(new Point((int) e.getX(), (int) e.getY()));
                return true;
            }

            @Override public void onLongPress(MotionEvent e)
            {
                googleMap.onLongPress(new Point((int) e.getX(), (int) e.getY()));
            }
        });
    }

    /**
     * Reads back the camera saved by onSaveInstanceState.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        if (savedInstanceState != null && savedInstanceState.containsKey("camera_zoom"))
        {
            savedCamera = new CameraPosition(new LatLng(savedInstanceState.getDouble("camera_latitude"),
                    savedInstanceState.getDouble("camera_longitude")), savedInstanceState.getFloat("camera_zoom"));
        }
    }

    /**
     * The map is handed over on the main thread; the first time, it then loads (first camera
     * change and the loaded callback).
     */
    public void getMapAsync(final OnMapReadyCallback callback)
    {
        // Any thread may call this here; the real getMapAsync must be called on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        final boolean isNew = googleMap == null;

        if (isNew)
        {
            googleMap = new GoogleMap(this, savedCamera != null ? savedCamera : new CameraPosition(new LatLng(0, 0), GoogleMap.MIN_ZOOM));
        }

        handler.post(new Runnable()
        {
            @Override public void run()
            {
                callback.onMapReady(googleMap);
            }
        });

        if (isNew)
        {
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    googleMap.onLoaded();
                }
            });
        }
    }

    /**
     * onResume, onPause and onLowMemory do nothing here, while the real view needs these lifecycle
     * calls forwarded to draw and free resources.
     */
    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDestroy()
    {
        if (googleMap != null)
        {
            googleMap.clear();
        }
    }

    public void onLowMemory()
    {
    }

    public void onSaveInstanceState(Bundle outState)
    {
        if (googleMap != null)
        {
            CameraPosition camera = googleMap.getCameraPosition();
            outState.putDouble("camera_latitude", camera.target.latitude);
            outState.putDouble("camera_longitude", camera.target.longitude);
            outState.putFloat("camera_zoom", camera.zoom);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        // Only taps and long presses reach the map: drags, flings and pinches are not handled, so
        // touch never moves the camera here, unlike the real view.
        return googleMap != null && gestureDetector.onTouchEvent(event);
    }
}
