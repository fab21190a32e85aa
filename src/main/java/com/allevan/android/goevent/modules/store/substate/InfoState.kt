package com.allevan.android.goevent.modules.store.substate

/** Device and user info: carrier, app version, gender and age range. */
data class InfoState(
    val carrierName: String? = null,
    val versionName: String? = null,
    val versionCode: Int = 0,
    val gender: String? = null,
    val age: String? = null,
    override var isDirty: Boolean = false
) : SyncableState
