package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.modules.store.substate.CustomState
import com.allevan.android.goevent.modules.store.substate.FavoriteState
import com.allevan.android.goevent.modules.store.substate.InfoState
import com.allevan.android.goevent.modules.store.substate.SettingsState
import com.allevan.android.goevent.modules.store.substate.SyncableState
import org.rekotlin.StateType

/** The root of the app's state tree. */
data class RootState(
    val infoState: InfoState = InfoState(),
    val favoritesState: FavoriteState = FavoriteState(),
    val settingsState: SettingsState = SettingsState(),
    val customState: CustomState = CustomState()
) : StateType {

    /** Clears the dirty marks of the syncable substates. */
    fun clean() {
        // isDirty is changed on the substates themselves; no new RootState is made.
        getSyncableStates(this).forEach { it.isDirty = false }
    }
}

/** The syncable substates, always in the same order. */
fun getSyncableStates(state: RootState): List<SyncableState> =
    listOf(state.infoState, state.favoritesState, state.settingsState, state.customState)

/** Copy-on-write: applies the block to a mutable copy and returns the copy. */
fun <T> Set<T>.copying(block: (MutableSet<T>) -> Unit): Set<T> = toMutableSet().also(block)

/**
 * toMutableMap makes a new map, so the block never changes the map of the previous state.
 */
fun <K, V> Map<K, V>.copying(block: (MutableMap<K, V>) -> Unit): Map<K, V> = toMutableMap().also(block)
