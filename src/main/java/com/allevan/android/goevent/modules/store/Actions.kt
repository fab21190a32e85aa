package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/** Replaces the whole state tree with a stored state. */
class Restore(val state: RootState) : Action

/** Clears the dirty marks after a sync. */
class CleanSyncable : Action

/**
 * A null name clears the carrier name.
 */
class SetCarrier(val name: String?) : Action

/**
 * The version name and code are always replaced together.
 */
class SetVersion(val name: String?, val code: Int) : Action

class SetGender(val value: String?) : Action

class SetAgeRange(val value: String?) : Action

/** Type 1 is a show, type 2 an artist. */
class AddFavorite(val type: Int, val id: Int) : Action

/**
 * Removing an id that is not in the favorites leaves them as they were.
 */
class RemoveFavorite(val type: Int, val id: Int) : Action

class ClearFavorite : Action

class UpdateLocationPermission(val permission: Boolean) : Action

class UpdateBluetoothPermission(val permission: Boolean) : Action

class UpdateCameraPermission(val permission: Boolean) : Action

class UpdateNotificationPermission(val permission: Boolean) : Action

/** An index into the languages eng, cat, spa. */
class UpdateLanguage(val languageIdentifier: Int) : Action

/**
 * Setting a key that already exists overwrites its value.
 */
class SetCustomValue(val key: String, val value: String) : Action
