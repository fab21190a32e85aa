package com.allevan.android.goevent.modules.store.substate

/** The permission states and the current language code ("eng", "cat" or "spa"). */
data class SettingsState(
    val locationPermission: Boolean = false,
    val bluetoothPermission: Boolean = false,
    val cameraPermission: Boolean = false,
    val notificationPermission: Boolean = false,
    val language: String = "eng",
    override var isDirty: Boolean = false
) : SyncableState
