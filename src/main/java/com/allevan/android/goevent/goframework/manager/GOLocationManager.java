/*
 * Registers a single instance with every enabled location provider while at least one
 * LocationSimpleListener wants positions, and passes each fix and provider change on to those
 * listeners. startTrackingPosition adds a listener and, once permission is granted, requests
 * updates on the main looper. stopTrackingPosition removes it and unregisters when the list
 * becomes empty. The tracking flag they share keeps the instance from registering twice.
 * timeForUserToWalk turns straight-line distance into minutes at a fixed pace and formats them
 * through GOTextManager.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the user's position with the device's location providers while some listener wants it,
 * and works out walking times.
 */
public class GOLocationManager implements LocationListener
{
    /**
     * The update type of a location fix.
     */
    public static final int LOCATION_UPDATE = 1027;

    /**
     * Passed to LocationManager as the minimum time between updates (10 s) and the minimum
     * movement between updates (10 m).
     */
    private static final long MIN_UPDATE_INTERVAL_MS = 10000;
    private static final float MIN_UPDATE_DISTANCE_M = 10;
    /**
     * 80 m a minute is 4.8 km/h.
     */
    private static final float WALKING_METERS_PER_MINUTE = 80;
    /**
     * Above 10 km, no walking time is given.
     */
    private static final float MAX_WALKING_DISTANCE_M = 10000;

    public interface LocationSimpleListener
    {
        void update(int type, Location data);

        void onLocationProviderChanged();
    }

    private static GOLocationManager instance;

    private final Context context;
    /**
     * Kept in registration order; startTrackingPosition keeps out duplicates.
     */
    private final List<LocationSimpleListener> listeners = new ArrayList<>();
    /**
     * True while this instance is registered with LocationManager.
     */
    private boolean tracking;

    private GOLocationManager(Context context)
    {
        this.context = context;
    }

    public static synchronized GOLocationManager from(Context context)
    {
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new GOLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds the listener and starts the location updates if the location permission is granted.
     * With sendLastKnownLocation, the listener first gets the last known fix, if there is one.
     */
    public void startTrackingPosition(LocationSimpleListener listener, boolean sendLastKnownLocation)
    {
        // The listener is added even without permission, so it receives fixes once a later call
        // with permission starts tracking.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }

        // Returns early because requesting updates without the fine location permission throws
        // SecurityException.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (!tracking)
        {
            for (String provider : locationManager.getProviders(true))
            {
                // The main looper delivers callbacks on the main thread, where the listener list
                // is also iterated.
                locationManager.requestLocationUpdates(provider, MIN_UPDATE_INTERVAL_MS, MIN_UPDATE_DISTANCE_M, this, Looper.getMainLooper());
            }
            tracking = true;
        }

        if (sendLastKnownLocation)
        {
            Location lastKnown = null;
            // Takes the newest fix across providers by time: a GPS fix from ten minutes ago loses
            // to a network fix from one minute ago.
            for (String provider : locationManager.getProviders(true))
            {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime()))
                {
                    lastKnown = location;
                }
            }

            if (lastKnown != null)
            {
                // The last known fix goes only to the listener being added, not to the others.
                listener.update(LOCATION_UPDATE, lastKnown);
            }
        }
    }

    /**
     * Removes the listener; the updates stop with the last one.
     */
    public void stopTrackingPosition(LocationSimpleListener listener)
    {
        listeners.remove(listener);

        // Updates stop only when the last listener leaves and tracking is active.
        if (listeners.isEmpty() && tracking)
        {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            tracking = false;
        }
    }

    /**
     * The walking time between the two points, e.g. "12 min walk", or "" when it is too far to
     * walk.
     */
    public String timeForUserToWalk(Location from, LatLng to, Activity activity)
    {
        float[] distance = new float[1];
        // distanceBetween writes the great-circle distance in metres into distance[0].
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.latitude, to.longitude, distance);

        if (distance[0] > MAX_WALKING_DISTANCE_M)
        {
            return "";
        }

        // 950 m gives 11.875, which rounds to 12. 30 m rounds to 0, which is raised to 1, so a
        // walking time is never 0 minutes.
        int minutes = Math.max(1, Math.round(distance[0] / WALKING_METERS_PER_MINUTE));
        // minutes is passed twice: once as the quantity that picks the plural form, and once as
        // the format argument.
        return GOTextManager.from(activity).getStringQuantity(102717, minutes, minutes);
    }

    @Override public void onLocationChanged(Location location)
    {
        // Iterates over a copy so a listener can stop tracking from inside update without a
        // ConcurrentModificationException.
        for (LocationSimpleListener listener : new ArrayList<>(listeners))
        {
            listener.update(LOCATION_UPDATE, location);
        }
    }

    /**
     * Enabling and disabling give the same callback with no provider name, so listeners have to
     * check the new state themselves.
     */
    @Override public void onProviderEnabled(String provider)
    {
        onProviderChanged();
    }

    @Override public void onProviderDisabled(String provider)
    {
        onProviderChanged();
    }

    private void onProviderChanged()
    {
        // Copied for the same reason as in onLocationChanged.
        for (LocationSimpleListener listener : new ArrayList<>(listeners))
        {
            listener.onLocationProviderChanged();
        }
    }
}
