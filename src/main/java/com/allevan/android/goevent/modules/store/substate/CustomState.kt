package com.allevan.android.goevent.modules.store.substate

/** Free key/value pairs, e.g. "deezer_account_level" to "account_level_premium". */
data class CustomState(
    val custom: Map<String, String> = emptyMap(),
    override var isDirty: Boolean = false
) : SyncableState
