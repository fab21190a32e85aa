package com.allevan.android.goevent.modules.store.substate

/** The ids of the favourite shows (type 1) and artists (type 2). */
data class FavoriteState(
    val favoriteShows: Set<Int> = emptySet(),
    val favoriteArtists: Set<Int> = emptySet(),
    override var isDirty: Boolean = false
) : SyncableState
