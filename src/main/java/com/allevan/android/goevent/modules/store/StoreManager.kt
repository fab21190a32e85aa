/*
 * Holds the single app-wide store and keeps its state saved in the preferences. On construction,
 * any saved JSON is parsed by rootStateFromJson and dispatched as Restore, then the manager
 * subscribes, so each later state reaches newState and is written back through rootStateToJson.
 * from hands out the cached instance while the application context matches. The two JSON functions
 * must stay mirrored key by key, because a key that is written but never read is lost on the next
 * start.
 */
package com.allevan.android.goevent.modules.store

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.store.substate.CustomState
import com.allevan.android.goevent.modules.store.substate.FavoriteState
import com.allevan.android.goevent.modules.store.substate.InfoState
import com.allevan.android.goevent.modules.store.substate.SettingsState
import org.json.JSONArray
import org.json.JSONObject
import org.rekotlin.Store
import org.rekotlin.StoreSubscriber

/**
 * The app's store. The state is saved as JSON under GOUtils.getRootStateKey() in the app's
 * preferences after each dispatch, and brought back with Restore when the store is built.
 */
class StoreManager(private val context: Context) : StoreSubscriber<RootState> {

    /**
     * No initial state is passed, so the state before Restore is whatever goeventReducer yields.
     */
    val store = Store(::goeventReducer, null)

    init {
        // If the saved text is not valid JSON, or lacks a key that the reader needs,
        // getJSONObject, getInt or getBoolean throws here and the constructor fails.
        preferences().getString(GOUtils.getRootStateKey(), null)?.let {
            store.dispatch(Restore(rootStateFromJson(JSONObject(it))))
        }
        // Subscribing after Restore means newState does not write back the state just read.
        store.subscribe(this)
    }

    override fun newState(state: RootState) {
        // The whole tree is written on every new state, and apply writes the preference
        // asynchronously.
        preferences().edit().putString(GOUtils.getRootStateKey(), rootStateToJson(state).toString()).apply()
    }

    private fun preferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    companion object {

        private var instance: StoreManager? = null

        /** One store per application: a new application (the app started again) restores a new one. */
        fun from(context: Context?): StoreManager {
            val applicationContext = context?.applicationContext
            val current = instance
            // A null context reuses whatever instance exists. A different application context
            // builds and caches a new manager, which restores its state from the preferences. With
            // a null context and no cached instance, the !! below throws a NullPointerException.
            if (current != null && (applicationContext == null || current.context === applicationContext)) {
                return current
            }
            return StoreManager(applicationContext!!).also { instance = it }
        }

        private fun rootStateToJson(state: RootState): JSONObject = JSONObject()
            .put("infoState", state.infoState.run {
                JSONObject().put("carrierName", carrierName).put("versionName", versionName).put("versionCode", versionCode)
                    .put("gender", gender).put("age", age).put("isDirty", isDirty)
            })
            .put("favoritesState", state.favoritesState.run {
                // Sets are written as JSON arrays, and toIntSet turns them back into sets.
                JSONObject().put("favoriteShows", JSONArray(favoriteShows)).put("favoriteArtists", JSONArray(favoriteArtists))
                    .put("isDirty", isDirty)
            })
            .put("settingsState", state.settingsState.run {
                JSONObject().put("locationPermission", locationPermission).put("bluetoothPermission", bluetoothPermission)
                    .put("cameraPermission", cameraPermission).put("notificationPermission", notificationPermission)
                    .put("language", language).put("isDirty", isDirty)
            })
            .put("customState", JSONObject().put("custom", JSONObject(state.customState.custom)).put("isDirty", state.customState.isDirty))

        private fun rootStateFromJson(json: JSONObject): RootState {
            val info = json.getJSONObject("infoState")
            val favorites = json.getJSONObject("favoritesState")
            val settings = json.getJSONObject("settingsState")
            val custom = json.getJSONObject("customState")
            val customValues = custom.getJSONObject("custom")
            // Each substate is built from positional arguments, so their order must match the
            // order in which that substate declares its fields.
            return RootState(
                infoState = InfoState(info.stringOrNull("carrierName"), info.stringOrNull("versionName"), info.getInt("versionCode"),
                    info.stringOrNull("gender"), info.stringOrNull("age"), info.getBoolean("isDirty")),
                favoritesState = FavoriteState(favorites.getJSONArray("favoriteShows").toIntSet(),
                    favorites.getJSONArray("favoriteArtists").toIntSet(), favorites.getBoolean("isDirty")),
                settingsState = SettingsState(settings.getBoolean("locationPermission"), settings.getBoolean("bluetoothPermission"),
                    settings.getBoolean("cameraPermission"), settings.getBoolean("notificationPermission"),
                    settings.getString("language"), settings.getBoolean("isDirty")),
                customState = CustomState(customValues.keys().asSequence().associateWith { customValues.getString(it) },
                    custom.getBoolean("isDirty"))
            )
        }

        // A null value is not put into a JSONObject, so a missing key reads back as null.
        private fun JSONObject.stringOrNull(key: String): String? = if (has(key)) getString(key) else null

        // Each element is read with getInt and duplicates collapse, so [3, 7, 3] gives {3, 7}.
        private fun JSONArray.toIntSet(): Set<Int> = (0 until length()).map { getInt(it) }.toSet()
    }
}
