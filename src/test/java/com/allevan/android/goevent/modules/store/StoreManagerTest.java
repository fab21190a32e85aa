/*
 * Tests the app's rekotlin store through StoreManager: favourite actions, the dirty marks on
 * sub-states, and whether state survives building a new StoreManager. Each test uses the store
 * that the application built at start-up, fetched through the companion. A newly built
 * StoreManager then stands for an app restart and reads back what the first one saved.
 */
package com.allevan.android.goevent.modules.store;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.rekotlin.Store;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {

    // The app built the store at its start (GoeventApplication.onCreate).
    private final Store<RootState> store = StoreManager.Companion.from(RuntimeEnvironment.getApplication()).getStore();

    @Test
    public void favouritesByType() {
        // The actions take a type, then an id: type 1 entries land in the shows set and type 2
        // entries in the artists set. Type 3 lands in neither of the two sets checked.
        store.dispatch(new AddFavorite(1, 10));
        store.dispatch(new AddFavorite(1, 11));
        store.dispatch(new AddFavorite(2, 20));
        store.dispatch(new AddFavorite(3, 30));
        store.dispatch(new RemoveFavorite(1, 10));
        // Removing id 11 under type 3 leaves show 11 in place, so removal matches on type as well
        // as id.
        store.dispatch(new RemoveFavorite(3, 11));
        assertEquals(Collections.singleton(11), store.getState().getFavoritesState().getFavoriteShows());
        assertEquals(Collections.singleton(20), store.getState().getFavoritesState().getFavoriteArtists());

        store.dispatch(new ClearFavorite());
        assertTrue(store.getState().getFavoritesState().getFavoriteShows().isEmpty());
        assertTrue(store.getState().getFavoritesState().getFavoriteArtists().isEmpty());
    }

    @Test
    public void changedSubstatesAreDirtyUntilCleaned() {
        store.dispatch(new AddFavorite(1, 10));
        assertTrue(store.getState().getFavoritesState().isDirty());
        // Only the sub-state an action touches gets marked; settings stays clean.
        assertFalse(store.getState().getSettingsState().isDirty());
        // Adding the same show again changes nothing but keeps the mark.
        store.dispatch(new AddFavorite(1, 10));
        assertTrue(store.getState().getFavoritesState().isDirty());

        store.dispatch(new CleanSyncable());
        assertFalse(store.getState().getFavoritesState().isDirty());
        // A settings change marks settings dirty without marking favourites again.
        store.dispatch(new UpdateCameraPermission(true));
        assertFalse(store.getState().getFavoritesState().isDirty());
        assertTrue(store.getState().getSettingsState().isDirty());
    }

    @Test
    public void stateIsBackAfterRestart() {
        store.dispatch(new AddFavorite(2, 20));
        store.dispatch(new SetVersion("4.2.0", 46));
        store.dispatch(new UpdateLanguage(1));
        store.dispatch(new SetCustomValue("deezer_account_level", "account_level_freemium"));

        // A new start of the app builds the store again from the saved state.
        RootState restored = new StoreManager(RuntimeEnvironment.getApplication()).getStore().getState();
        assertEquals(Collections.singleton(20), restored.getFavoritesState().getFavoriteArtists());
        assertEquals("4.2.0", restored.getInfoState().getVersionName());
        // UpdateLanguage(1) reads back as "cat", so the restored state holds a language code
        // rather than the number that was dispatched.
        assertEquals("cat", restored.getSettingsState().getLanguage());
        assertEquals("account_level_freemium", restored.getCustomState().getCustom().get("deezer_account_level"));
    }
}
