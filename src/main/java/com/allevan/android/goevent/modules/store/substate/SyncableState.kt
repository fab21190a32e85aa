package com.allevan.android.goevent.modules.store.substate

/**
 * A substate that is synced: it is marked dirty when it changes, and the mark is cleared after a
 * sync (CleanSyncable).
 */
interface SyncableState {
    /**
     * Mutable so that a sync can clear the mark without copying the substate.
     */
    var isDirty: Boolean
}
