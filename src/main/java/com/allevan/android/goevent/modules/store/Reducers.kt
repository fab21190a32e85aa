/*
 * Reduces actions into a RootState for a ReKotlin store. Each dispatch rebuilds the root from four
 * sub-reducers, unless a Restore action supplies a whole state. It then either cleans every
 * syncable sub-state or flags the ones that changed as dirty. Each sub-reducer uses a default
 * state when given null and returns copies when it changes something.
 */
package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.store.substate.CustomState
import com.allevan.android.goevent.modules.store.substate.FavoriteState
import com.allevan.android.goevent.modules.store.substate.InfoState
import com.allevan.android.goevent.modules.store.substate.SettingsState
import org.rekotlin.Action

fun goeventReducer(action: Action, state: RootState?): RootState {
  // Restore skips all sub-reducers, so the restored state is taken as it stands.
  val newState = (action as? Restore)?.state ?: RootState(
      infoState = infoStaticReducer(action, state?.infoState),
      favoritesState = favoritesReducer(action, state?.favoritesState),
      settingsState = settingsReducers(action, state?.settingsState),
      customState = customReducers(action, state?.customState)
  )

  // CleanSyncable takes precedence, so no dirty flags are set on that dispatch.
  if (action is CleanSyncable) {
    newState.clean()
  }
  else if(state != null) {
    // Pairs are matched by position and compared with equals. A flag is only ever set to true
    // here, never cleared, and nothing is flagged on the first dispatch, when the old state is
    // null.
    val newStateList = getSyncableStates(newState)
    val oldStateList = getSyncableStates(state)
    newStateList.zip(oldStateList) { new, old -> if (new != old) new.isDirty = true }
  }
  return newState
}

fun infoStaticReducer(action: Action, state: InfoState?): InfoState {
  val infoState = state ?: InfoState()

  // Unhandled actions return the same state, so the dirty check in goeventReducer sees no change.
  return when (action) {
    is SetCarrier -> {
      infoState.copy(carrierName = action.name)
    }
    is SetVersion -> {
      infoState.copy(versionName = action.name, versionCode = action.code)
    }
    is SetGender -> {
      infoState.copy(gender = action.value)
    }
    is SetAgeRange -> {
      infoState.copy(age = action.value)
    }
    else -> infoState
  }
}

/**
 * Base types other than show and artist fall through with no change. ClearFavorite replaces both
 * lists with a fresh default FavoriteState.
 */
fun favoritesReducer(action: Action, state: FavoriteState?): FavoriteState {
  var favoriteState = state ?: FavoriteState()

  // Type 1 is a show, type 2 an artist
  when (action) {
    is AddFavorite -> when (action.type) {
      GOUtils.BaseType.SHOW -> favoriteState = favoriteState.copy(
          favoriteShows = favoriteState.favoriteShows.copying { it.add(action.id) }
      )
      GOUtils.BaseType.ARTIST -> favoriteState = favoriteState.copy(
          favoriteArtists = favoriteState.favoriteArtists.copying{ it.add(action.id) }
      )
    }

    is RemoveFavorite -> when (action.type) {
      GOUtils.BaseType.SHOW -> favoriteState = favoriteState.copy(
          favoriteShows = favoriteState.favoriteShows.copying{ it.remove(action.id) }
      )
      GOUtils.BaseType.ARTIST -> favoriteState = favoriteState.copy(
          favoriteArtists = favoriteState.favoriteArtists.copying{ it.remove(action.id) }
      )
    }
    is ClearFavorite -> favoriteState = FavoriteState()
  }

  return favoriteState
}

fun settingsReducers(action: Action, oldState: SettingsState?): SettingsState {
  val state = oldState ?: SettingsState()

  // The language list is split on commas on each update. If it were "en,es", identifier 1 would
  // give "es", while an identifier outside the list throws IndexOutOfBoundsException.
  return when (action) {
    is UpdateLocationPermission -> state.copy(locationPermission = action.permission)
    is UpdateBluetoothPermission -> state.copy(bluetoothPermission = action.permission)
    is UpdateCameraPermission -> state.copy(cameraPermission = action.permission)
    is UpdateNotificationPermission -> state.copy(notificationPermission = action.permission)
    // The language identifier indexes this list of language codes
    is UpdateLanguage -> state.copy(language = Config_Android.Project.LANGUAGES.split(",")[action.languageIdentifier])
    else -> state
  }
}

fun customReducers(action: Action, state: CustomState?): CustomState {
  val customState = state ?: CustomState()
  return when (action) {
    is SetCustomValue -> customState.copy(custom = customState.custom.copying { it.put(action.key, action.value) })
    else -> customState
  }
}
