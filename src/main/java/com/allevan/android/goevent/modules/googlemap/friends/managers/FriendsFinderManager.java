/*
 * Keeps one manager per application context and stores two values in secure preferences: the
 * sharing choice and the largest friend count shown on the map. Whenever sharing is switched on,
 * it loads the friends list on a single background thread. A load builds Friend objects from the
 * JSON answer and hands the same list to every registered listener, or passes an error code to
 * each listener instead. Listeners are called on the executor thread, so UI work must be posted to
 * the main thread, as the picker screen does.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCDeviceUniqueIdGenerator;
import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The friend finder: while the user shares their position, the friends and their last shared
 * positions come from the friend-finder service (GOWebServiceUtils.FF_FRIENDS_LIST, for this
 * device's user id). Listeners hear the result on a background thread.
 */
public class FriendsFinderManager
{
    private static final String TAG = "FriendsFinderManager";

    /**
     * Whether the user let the app read their Facebook friends.
     */
    public enum FacebookFriendsFinderStatus
    {
        Granted,
        Declined
    }

    public interface FriendFinderManagerListener
    {
        /**
         * @param errorCode the HTTP status, or -1 when there was no usable answer
         */
        void onFriendsListUpdateError(int errorCode);

        void onFriendsListUpdated(List<Friend> friends);

        void onFacebookUserFriendPermissionChanged(FacebookFriendsFinderStatus status);
    }

    private static FriendsFinderManager instance;
    /**
     * Static and single-threaded, so loads run one at a time in the order they were asked for,
     * even across a rebuilt instance.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    /**
     * Copy-on-write, so listeners can be added or removed from other threads while a load walks
     * the list.
     */
    private final List<FriendFinderManagerListener> listeners = new CopyOnWriteArrayList<>();

    private FriendsFinderManager(Context context)
    {
        this.context = context;
    }

    public static synchronized FriendsFinderManager from(Context context)
    {
        // The comparison uses the application context, so any activity or service of the same app
        // reuses the instance. A different application context replaces it.
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new FriendsFinderManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(FriendFinderManagerListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(FriendFinderManagerListener listener)
    {
        listeners.remove(listener);
    }

    public boolean isFriendSharingActivated()
    {
        return getPreferences().getBoolean(GOUtils.getFriendsFinderSharingActivated(), false);
    }

    /**
     * Stores the choice; while sharing, the friends list is fetched again.
     */
    public void setPositionSharing(boolean sharing)
    {
        getPreferences().edit().putBoolean(GOUtils.getFriendsFinderSharingActivated(), sharing).apply();

        // Switching sharing off only stores the choice; no load is made.
        if (sharing)
        {
            executor.execute(new Runnable()
            {
                @Override public void run()
                {
                    fetchFriends();
                }
            });
        }
    }

    /**
     * Keeps the largest number of friends shown on the map at once.
     */
    public void updateMaxFriendOnMap(int count)
    {
        SharedPreferences preferences = getPreferences();
        // The stored maximum only grows. With 3 stored, a count of 2 leaves 3 and a count of 5
        // stores 5. An absent key counts as 0.
        if (count > preferences.getInt(GOUtils.getFriendsFinderMaxFriendsOnMapKey(), 0))
        {
            preferences.edit().putInt(GOUtils.getFriendsFinderMaxFriendsOnMapKey(), count).apply();
        }
    }

    /**
     * Reads {"friends": [{"upid", "name", "picture", "latitude", "longitude", "last_update"
     * (seconds since 1970)}]}; a friend without latitude and longitude has shared no position.
     */
    private void fetchFriends()
    {
        String url = String.format(GOWebServiceUtils.FF_FRIENDS_LIST, GCDeviceUniqueIdGenerator.getDeviceUuid(context));
        try
        {
            JSONArray items = new JSONObject(GCNetworkUtils.readString(url)).getJSONArray("friends");
            List<Friend> friends = new ArrayList<>();
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                // Both coordinates are needed; a friend with only one of them gets null for both.
                boolean hasPosition = item.has("latitude") && item.has("longitude");
                // upid is required, so a missing upid throws JSONException and fails the whole
                // load with -1. A missing name or picture gives null. last_update seconds are
                // multiplied by 1000 for Date's milliseconds, so 60 becomes 60000.
                friends.add(new Friend(item.getString("upid"), item.optString("name", null), item.optString("picture", null),
                        hasPosition ? item.getDouble("latitude") : null,
                        hasPosition ? item.getDouble("longitude") : null,
                        item.has("last_update") ? new Date(item.getLong("last_update") * 1000) : null));
            }

            // Listeners hear the list only after every item has parsed; one bad item fails the
            // whole load.
            for (FriendFinderManagerListener listener : listeners)
            {
                listener.onFriendsListUpdated(friends);
            }
        }
        catch (GCNetworkUtils.HttpError e)
        {
            // An HTTP error reports its status code. An unreadable or malformed answer is logged
            // and reported as -1.
            notifyError(e.getCode());
        }
        catch (IOException | JSONException e)
        {
            Log.w(TAG, "Friends not loaded from " + url, e);
            notifyError(-1);
        }
    }

    private void notifyError(int errorCode)
    {
        for (FriendFinderManagerListener listener : listeners)
        {
            listener.onFriendsListUpdateError(errorCode);
        }
    }

    private SharedPreferences getPreferences()
    {
        // A new preferences object is made on each call, over the same "goevent" store that the
        // map footer's ratings use.
        return new SecureSharedPreferences("goevent", context);
    }
}
