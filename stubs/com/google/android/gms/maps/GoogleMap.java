// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), which is not served here. It
// draws nothing: it keeps the camera, markers, tile overlays, padding, the my-location flag and the
// listeners, and calls the listeners back (camera moves, taps and long presses on its MapView, the
// loaded callback).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    public interface OnCameraChangeListener
    {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback
    {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener
    {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener
    {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition cameraPosition;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean loaded;
    private int nextMarkerId;

    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap(MapView mapView, CameraPosition cameraPosition)
    {
        this.mapView = mapView;
        this.cameraPosition = cameraPosition;
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener)
    {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener)
    {
        mapLongClickListener = listener;
    }

    /**
     * The callback runs once, after the map has loaded (at once, posted, when it already has).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
    {
        mapLoadedCallback = callback;

        if (loaded)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override public void run()
                {
                    fireMapLoaded();
                }
            });
        }
    }

    public void setMapType(int mapType)
    {
        this.mapType = mapType;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options)
    {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void moveCamera(CameraUpdate update)
    {
        cameraPosition = update.apply(cameraPosition, getWidth(), getHeight());

        if (cameraChangeListener != null)
        {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update)
    {
        animateCamera(update, null);
    }

    /**
     * There is nothing to animate: the camera moves at once and the callback finishes.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback)
    {
        moveCamera(update);

        if (callback != null)
        {
            callback.onFinish();
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
    {
        animateCamera(update, callback);
    }

    public CameraPosition getCameraPosition()
    {
        return cameraPosition;
    }

    public Projection getProjection()
    {
        return new Projection(cameraPosition, getWidth(), getHeight());
    }

    public boolean isMyLocationEnabled()
    {
        return myLocationEnabled;
    }

    /**
     * No location permission is checked here; the real map throws SecurityException when the app
     * lacks one.
     */
    public void setMyLocationEnabled(boolean enabled)
    {
        myLocationEnabled = enabled;
    }

    /**
     * The newest fix the device's location providers know, while the my-location layer is on.
     */
    public Location getMyLocation()
    {
        // The real getMyLocation throws IllegalStateException when the my-location layer is off,
        // instead of returning null.
        if (!myLocationEnabled)
        {
            return null;
        }

        LocationManager locationManager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;

        for (String provider : locationManager.getProviders(false))
        {
            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null && (newest == null || location.getTime() > newest.getTime()))
            {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * The insets are only stored: Projection, camera updates and taps here ignore them, whereas
     * the real map shifts the camera centre into the padded area.
     */
    public void setPadding(int left, int top, int right, int bottom)
    {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void clear()
    {
        markers.clear();
        tileOverlays.clear();
    }

    void onLoaded()
    {
        loaded = true;

        if (cameraChangeListener != null)
        {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
        fireMapLoaded();
    }

    /**
     * A tap on a marker goes to the marker click listener (when it does not consume it, the camera
     * centres on the marker); a tap elsewhere goes to the map click listener.
     */
    void onTap(Point point)
    {
        Projection projection = getProjection();
        // The real map hits a marker by its drawn icon; here any visible marker within 24 dp of
        // its position counts, and the nearest one wins.
        float radius = 24 * mapView.getResources().getDisplayMetrics().density;
        Marker tapped = null;
        double tappedDistance = radius;

        for (Marker marker : markers)
        {
            Point markerPoint = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(markerPoint.x - point.x, markerPoint.y - point.y);

            if (marker.isVisible() && distance <= tappedDistance)
            {
                tapped = marker;
                tappedDistance = distance;
            }
        }

        // With no consuming listener the real map also opens the marker's info window; here only
        // the camera moves.
        if (tapped != null)
        {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(tapped))
            {
                animateCamera(CameraUpdateFactory.newLatLng(tapped.getPosition()));
            }
        }
        else if (mapClickListener != null)
        {
            mapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    void onLongPress(Point point)
    {
        if (mapLongClickListener != null)
        {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(point));
        }
    }

    private void fireMapLoaded()
    {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;

        if (callback != null)
        {
            callback.onMapLoaded();
        }
    }

    private int getWidth()
    {
        return mapView.getWidth() > 0 ? mapView.getWidth() : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    private int getHeight()
    {
        return mapView.getHeight() > 0 ? mapView.getHeight() : mapView.getResources().getDisplayMetrics().heightPixels;
    }
}
