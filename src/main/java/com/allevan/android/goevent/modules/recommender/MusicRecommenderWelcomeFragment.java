/*
 * Shows the recommender's welcome text while a background thread fetches the user's
 * recommendations, then puts the results screen in its place. onCreateView starts fetch once per
 * retained instance. fetch runs requestRecommendations and store off the main thread, then posts
 * showResults to the main looper with whether any step threw. requestRecommendations may first
 * sign in to get a user id and save it. store replaces the recommendation rows and sets two
 * preference flags.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDeviceUniqueIdGenerator;
import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * The entry screen of the music recommender: fetches the user's recommendations, stores them in
 * the user data, then shows the results screen in its place (with the error state when the
 * fetch failed).
 */
public class MusicRecommenderWelcomeFragment extends GOFragment {

    private static final String TAG = "MusicRecommender";

    private boolean fetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the fetching flag across a configuration change, so a
        // rebuilt view does not start a second request while the first is still running.
        setRetainInstance(true);
        View view = inflate(inflater, R.layout.music_recommender_welcome, container);
        GOTextManager textManager = GOTextManager.from(getContext());
        GOColorManager colorManager = GOColorManager.from(getContext());
        view.setBackgroundColor(colorManager.getColor("application_general_background"));
        TextView title = view.findViewById(R.id.title);
        title.setTextColor(colorManager.getColor("list_cell_title"));
        // Texts are looked up by numeric id in the text manager, and colours by name in the colour
        // manager.
        title.setText(textManager.getString(104604));
        TextView text = view.findViewById(R.id.music_recommender_welcome_text);
        text.setTextColor(colorManager.getColor("list_cell_text"));
        text.setText(textManager.getString(104605));

        // The flag is set before the thread starts and is never cleared, so each retained instance
        // fetches at most once.
        if (!fetching) {
            fetching = true;
            // The application context is passed so the background thread holds no reference to an
            // activity that may be destroyed before the thread ends.
            fetch(getContext().getApplicationContext());
        }
        return view;
    }

    /**
     * Asks the web service on a background thread, then shows the results on the main thread.
     */
    private void fetch(final Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    store(context, requestRecommendations(context));
                } catch (IOException | JSONException | NumberFormatException e) {
                    // The NumberFormatException comes from parsing a stored user id that is not a
                    // number. In all three cases store is skipped or stops early, and the results
                    // screen opens in its error state.
                    Log.w(TAG, "Recommendations not fetched", e);
                    failed = true;
                }
                final boolean isError = failed;
                // showResults works on the fragment, so its call is posted to the main thread
                // rather than made from the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResults(isError);
                    }
                });
            }
        }).start();
    }

    /**
     * The recommendations of the signed-in user: {"recommendations": [{"id", "type", "title",
     * "perfect_match", "referenced_by", "photo_suffix"}, ...]}. With no stored user id, first signs
     * in to the account service with the device's id, which answers {"id": user id}, and stores it.
     */
    private JSONArray requestRecommendations(Context context) throws IOException, JSONException {
        SecureSharedPreferences preferences = new SecureSharedPreferences(GOUtils.SHARED_PREFS, context);
        String userId = preferences.getString(GOUtils.getGcUserIdKey(), "");
        // With no stored id, the account service is asked once with the device id. The id it
        // returns is saved, so later fetches go straight to the recommendations.
        if (userId.isEmpty()) {
            String signIn = GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE + "?uuid=" + GCDeviceUniqueIdGenerator.getDeviceUuid(context);
            userId = String.valueOf(new JSONObject(GCNetworkUtils.readString(signIn)).getLong("id"));
            preferences.edit().putString(GOUtils.getGcUserIdKey(), userId).apply();
        }
        // The stored id is parsed as a long for the format, so a stored "42" gives 42.
        String url = String.format(Locale.US, GOWebServiceUtils.MR_USER_RECOMMENDATIONS, Long.parseLong(userId));
        return new JSONObject(GCNetworkUtils.readString(url)).getJSONArray("recommendations");
    }

    /**
     * Replaces the stored recommendations and sets the "has been used" and "has results" flags.
     */
    private void store(Context context, JSONArray recommendations) throws JSONException {
        // Every item is read before the delete below, so a missing or mistyped field throws a
        // JSONException and leaves the rows from an earlier fetch untouched.
        ContentValues[] rows = new ContentValues[recommendations.length()];
        for (int i = 0; i < rows.length; i++) {
            JSONObject item = recommendations.getJSONObject(i);
            rows[i] = new ContentValues();
            rows[i].put("_id", item.getInt("id"));
            rows[i].put("Type", item.getInt("type"));
            rows[i].put("Title", item.getString("title"));
            // A perfect_match of true is stored as 1 and false as 0. The referenced_by and
            // photo_suffix columns get null when the key is absent or holds JSON null.
            rows[i].put("PerfectMatch", item.getBoolean("perfect_match") ? 1 : 0);
            rows[i].put("ReferencedBy", item.isNull("referenced_by") ? null : item.getString("referenced_by"));
            rows[i].put("PhotoSuffix", item.isNull("photo_suffix") ? null : item.getString("photo_suffix"));
        }
        // Deleting first and then inserting replaces the whole table. With an empty array the
        // table ends empty and the has-results flag is set to false.
        context.getContentResolver().delete(UserDataContract.Recommendations.CONTENT_URI, null, null);
        context.getContentResolver().bulkInsert(UserDataContract.Recommendations.CONTENT_URI, rows);

        new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).edit()
                .putBoolean(GOUtils.getMusicRecommenderHasBeenUsed(), true)
                .putBoolean(GOUtils.getMusicRecommenderHasResults(), rows.length > 0)
                .apply();
    }

    private void showResults(boolean isError) {
        // The user may have left the screen meanwhile.
        if (!isAdded()) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean(MusicRecommenderResultsFragment.EXTRA_ANIMATE_LIST, true);
        // EXTRA_IS_ERROR is put only on failure, so on success the bundle carries just the animate
        // flag.
        if (isError) {
            args.putBoolean(MusicRecommenderResultsFragment.EXTRA_IS_ERROR, true);
        }
        // The results fragment replaces this one, and this fragment is not shown again.
        replaceFragment(this, MusicRecommenderResultsFragment.class, args);
    }

    @Override
    public String getMetricsViewName() {
        // This is the view name reported to metrics for this screen.
        return "/musicrecommender/welcome";
    }
}
