/*
 * Keeps an in-memory cache of the schedule's maps and fetches overlay tile zips into files/maps.
 * loadMaps builds the cache from the Maps and VenueLocations tables plus the personal markers
 * stored as JSON in the secure preferences. getMaps fills the cache on first use and flush empties
 * it, and every other method works on the cached maps. Adding or removing a personal marker edits
 * the cached list, then rewrites that map's entry in storage. update downloads each missing
 * overlay zip and notifies the registered listeners when anything changed.
 */
package com.allevan.android.goevent.goframework.manager.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

/**
 * The maps of the schedule (Maps and VenueLocations tables), the personal markers the user put on
 * them (stored per map in the secure preferences) and the overlay tiles' zips, downloaded from
 * the map server into files/maps/ when a map needs them.
 */
public class GOMapManager implements GOManager
{
    private static final String TAG = "GOMapManager";

    public interface OnMapChangeListener
    {
        void onMapUpdated();
    }

    /**
     * Shared instance, which from() replaces when a caller's application context differs from the
     * one it holds.
     */
    private static GOMapManager instance;

    private final Context context;
    /**
     * Copy-on-write, so a listener may add or remove listeners while update() iterates without a
     * ConcurrentModificationException.
     */
    private final List<OnMapChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Cache keyed by map id; null means not loaded yet, and flush() sets it back to null.
     */
    private SparseArray<Map> maps;

    private GOMapManager(Context context)
    {
        this.context = context;
    }

    /**
     * Never null.
     */
    public static synchronized GOMapManager from(Context context)
    {
        // The check compares application contexts, so activities of the same application get the
        // same instance.
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new GOMapManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The maps by id, read from the schedule on first use after a flush.
     */
    public synchronized SparseArray<Map> getMaps()
    {
        // Loading under the instance lock keeps two threads from loading twice. Every caller gets
        // the same array object, so a change one caller makes is seen by all until the next flush.
        if (maps == null)
        {
            maps = loadMaps();
        }
        return maps;
    }

    private SparseArray<Map> loadMaps()
    {
        SparseArray<Map> loadedMaps = new SparseArray<>();
        SQLiteDatabase database = GOSQLiteProvider.getInstance(context).getDatabase();

        // Each row becomes one Map, read by column name in its constructor. A second row with the
        // same _id replaces the first in the array.
        Cursor cursor = database.rawQuery("SELECT _id, geolocated, overlay, overlay_version, overlay_min_zoom, overlay_max_zoom, "
                + "center_latitude, center_longitude, center_radius, venues_zoom, friend_finder, credits FROM Maps", null);
        while (cursor.moveToNext())
        {
            Map map = new Map(cursor);
            loadedMaps.put(map.getId(), map);
        }
        cursor.close();

        cursor = database.rawQuery("SELECT map_id, venue_id, latitude, longitude FROM VenueLocations", null);
        while (cursor.moveToNext())
        {
            // Venue rows whose map_id matches no loaded map are skipped. Entries are keyed by
            // venue id, so a second row for the same venue on one map replaces the first.
            Map map = loadedMaps.get(cursor.getInt(0));
            if (map != null)
            {
                map.getVenueLocations().put(cursor.getInt(1), new VenueLocation(map.getId(), cursor.getInt(1), cursor.getDouble(2), cursor.getDouble(3)));
            }
        }
        cursor.close();

        // Stored markers form one JSON object keyed by map id as a string. For example
        // {"3":[{"latitude":48.1,"longitude":2.3,"title":"Tent"}]} gives map 3 one marker, and
        // maps without a key get none.
        JSONObject storedMarkers = readPersonalMarkers();
        for (int i = 0; i < loadedMaps.size(); i++)
        {
            Map map = loadedMaps.valueAt(i);
            JSONArray markers = storedMarkers.optJSONArray(String.valueOf(map.getId()));
            for (int j = 0; markers != null && j < markers.length(); j++)
            {
                JSONObject marker = markers.optJSONObject(j);
                // A missing latitude or longitude reads as NaN, as org.json's optDouble returns.
                map.getPersonalMarkers().add(new GOPersonalMarker(marker.optDouble("latitude"), marker.optDouble("longitude"), marker.optString("title"), map.getId()));
            }
        }
        return loadedMaps;
    }

    /**
     * The ids of the venues placed on the map, as a comma list ("" for none).
     */
    public String getVenuesIds(Map map)
    {
        // SparseArray keeps its keys sorted, so the ids come out in ascending order: venues 12 and
        // 5 give "5,12".
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < map.getVenueLocations().size(); i++)
        {
            ids.add(String.valueOf(map.getVenueLocations().keyAt(i)));
        }
        return TextUtils.join(",", ids);
    }

    /**
     * The zoom level for a single point, setting "map_default_zoom_level" of the schedule.
     */
    public float getDefaultZoomLevel()
    {
        // The int setting is widened to float, and 16 is the default passed for an absent setting.
        return GOConfigManager.from(context).getInt("map_default_zoom_level", 16);
    }

    public void addPersonalMarker(GOPersonalMarker marker, int mapId)
    {
        // An id that is not among the loaded maps gives null here, and the next line then throws
        // NullPointerException.
        Map map = getMaps().get(mapId);
        // A new marker carrying this mapId is stored, not the caller's object.
        map.getPersonalMarkers().add(new GOPersonalMarker(marker.getLatitude(), marker.getLongitude(), marker.getVenueTitle(), mapId));
        savePersonalMarkers(map);
    }

    /**
     * Removes the stored marker at the same place with the same title.
     */
    public void removePersonalMarker(GOPersonalMarker marker, int mapId)
    {
        Map map = getMaps().get(mapId);
        // Matching the caller's marker to the stored one goes through List.remove and therefore
        // through GOPersonalMarker's equals.
        map.getPersonalMarkers().remove(marker);
        savePersonalMarkers(map);
    }

    private JSONObject readPersonalMarkers()
    {
        // An absent key yields an empty object, so the first use needs no setup.
        String stored = new SecureSharedPreferences("goevent", context).getString(GOUtils.getMapPersonalMarkersKey(), null);
        try
        {
            return stored == null ? new JSONObject() : new JSONObject(stored);
        }
        catch (JSONException e)
        {
            // Unparsable storage is logged and treated as empty, so the next save leaves only the
            // map being saved.
            Log.w(TAG, "Unreadable personal markers", e);
            return new JSONObject();
        }
    }

    private void savePersonalMarkers(Map map)
    {
        // The whole stored object is read back and only this map's key is rewritten. This keeps
        // the markers of every other map id, including ids no longer in the schedule.
        JSONObject storedMarkers = readPersonalMarkers();
        JSONArray markers = new JSONArray();
        try
        {
            for (GOPersonalMarker marker : map.getPersonalMarkers())
            {
                markers.put(new JSONObject().put("latitude", marker.getLatitude()).put("longitude", marker.getLongitude()).put("title", marker.getVenueTitle()));
            }
            storedMarkers.put(String.valueOf(map.getId()), markers);
        }
        catch (JSONException e)
        {
            // org.json rejects NaN or infinite coordinates with JSONException, which is turned
            // here into an unchecked exception.
            throw new IllegalArgumentException("Personal marker not storable", e);
        }
        SharedPreferences.Editor editor = new SecureSharedPreferences("goevent", context).edit();
        editor.putString(GOUtils.getMapPersonalMarkersKey(), storedMarkers.toString());
        editor.apply();
    }

    public void addOnMapChangeListener(OnMapChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeOnMapChangeListener(OnMapChangeListener listener)
    {
        listeners.remove(listener);
    }

    public void update()
    {
        update(false);
    }

    /**
     * Downloads the zips of the overlay maps whose zip of the wanted version is missing. With
     * reload (the schedule changed) the maps are first read again. Listeners hear of any change,
     * on the calling thread.
     */
    public void update(boolean reload)
    {
        // Flushing first makes getMaps below read the tables again, so changed overlay versions
        // are seen.
        if (reload)
        {
            flush(context);
        }

        // Starting from reload means listeners are told after a reload even when no zip is
        // fetched.
        boolean changed = reload;
        SparseArray<Map> currentMaps = getMaps();

        for (int i = 0; i < currentMaps.size(); i++)
        {
            Map map = currentMaps.valueAt(i);
            // The file name carries the overlay version. Raising map 2's overlay_version from 3 to
            // 4 makes map-2-v4.zip missing, which triggers a download.
            if (map.hasOverlay() && !getZipFile(map).exists())
            {
                // The non-short-circuit |= still calls downloadZip for each remaining map after
                // changed is already true.
                changed |= downloadZip(map);
            }
        }

        if (changed)
        {
            // Listeners run on this thread, after all downloads have finished.
            for (OnMapChangeListener listener : listeners)
            {
                listener.onMapUpdated();
            }
        }
    }

    /**
     * The local zip of the map's overlay tiles, in the version the schedule asks for.
     */
    public File getZipFile(Map map)
    {
        // Locale.US keeps the digits ASCII whatever the device locale; map 2 at version 3 gives
        // files/maps/map-2-v3.zip.
        return new File(new File(context.getFilesDir(), "maps"), String.format(Locale.US, "map-%d-v%d.zip", map.getId(), map.getOverlayVersion()));
    }

    private boolean downloadZip(Map map)
    {
        File zipFile = getZipFile(map);
        // Data goes to a .part file, so an interrupted download never leaves a file under the
        // final name for update() to take as complete.
        File partFile = new File(zipFile.getPath() + ".part");
        String url = String.format(Locale.US, GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, map.getId());

        try
        {
            // Creates files/maps if needed; if that fails, opening the output below throws
            // IOException, which is caught at the end.
            zipFile.getParentFile().mkdirs();

            HttpURLConnection connection;
            try
            {
                connection = GCNetworkUtils.openConnection(url);
            }
            catch (GCNetworkUtils.HttpError e)
            {
                // An HTTP error status is logged with its code and reported as no change, and
                // nothing is written.
                Log.w(TAG, "Map zip not available: " + url + " (" + e.getCode() + ")");
                return false;
            }
            // A read failure skips the validation, cleanup and rename below, and the connection is
            // closed in every case.
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(partFile))
            {
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; )
                {
                    output.write(buffer, 0, read);
                }
            }
            finally
            {
                connection.disconnect();
            }

            // A broken zip throws here and is not kept.
            new ZipFile(partFile).close();

            // Every other file of this map is removed except the fresh .part. The "-v" in the
            // prefix keeps map 1 ("map-1-v") from matching map 12's "map-12-v3.zip".
            File[] oldZips = zipFile.getParentFile().listFiles();
            for (File oldZip : oldZips)
            {
                if (oldZip.getName().startsWith("map-" + map.getId() + "-v") && !oldZip.equals(partFile))
                {
                    oldZip.delete();
                }
            }
            // The rename result becomes the change flag update() sees.
            return partFile.renameTo(zipFile);
        }
        catch (IOException e)
        {
            // Any I/O failure, including a zip that fails to open, deletes the partial file so the
            // next update() starts over.
            Log.w(TAG, "Map zip not downloaded: " + url, e);
            partFile.delete();
            return false;
        }
    }

    /**
     * The credits of the maps' imagery, for the about screen.
     */
    public String getMapInfoForCredits()
    {
        List<String> credits = new ArrayList<>();
        SparseArray<Map> currentMaps = getMaps();
        for (int i = 0; i < currentMaps.size(); i++)
        {
            // Maps with null or empty credits are left out; two maps credited "A" and "B" give "A,
            // B".
            if (!TextUtils.isEmpty(currentMaps.valueAt(i).getCredits()))
            {
                credits.add(currentMaps.valueAt(i).getCredits());
            }
        }
        return TextUtils.join(", ", credits);
    }

    /**
     * The overlay zips in use, e.g. "map-2 v3" ("" when there is none).
     */
    public String getMapInfoString()
    {
        List<String> infos = new ArrayList<>();
        SparseArray<Map> currentMaps = getMaps();
        for (int i = 0; i < currentMaps.size(); i++)
        {
            Map map = currentMaps.valueAt(i);
            // Lists only overlays whose zip of the wanted version is already on disk.
            if (map.hasOverlay() && getZipFile(map).exists())
            {
                infos.add(String.format(Locale.US, "map-%d v%d", map.getId(), map.getOverlayVersion()));
            }
        }
        return TextUtils.join(", ", infos);
    }

    @Override public synchronized void flush(Context context)
    {
        // Drops the cache only, so the next getMaps() reloads from the database and preferences.
        // It takes the same lock as getMaps, so it cannot interleave with a load.
        maps = null;
    }
}
