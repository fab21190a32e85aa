package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A friend on the map. The friend it shows carries the id of this marker.
 */
public class FriendMarker
{
    private final Context context;
    private final Marker marker;
    private Friend friend;

    private FriendMarker(Context context, Marker marker)
    {
        this.context = context;
        this.marker = marker;
    }

    /**
     * The friend must have a position.
     */
    public static FriendMarker create(Context context, GoogleMap googleMap, Friend friend)
    {
        // The application context is kept. friend.getPosition() must not be null, because it
        // places the new marker.
        FriendMarker friendMarker = new FriendMarker(context.getApplicationContext(), googleMap.addMarker(new MarkerOptions().position(friend.getPosition())));
        friendMarker.updateFriendInfos(friend);
        // Every friend marker starts unselected, with the normal pin.
        friendMarker.setSelected(false);
        return friendMarker;
    }

    public String getId()
    {
        return marker.getId();
    }

    public Marker getMarker()
    {
        return marker;
    }

    public Friend getFriend()
    {
        return friend;
    }

    /**
     * The id under which the search screen names this friend.
     */
    public String getSearchableId()
    {
        return friend.getUpid();
    }

    /**
     * Moves the marker to the friend's new position and gives the friend this marker's id.
     */
    public void updateFriendInfos(Friend friend)
    {
        this.friend = friend;
        // The friend is given this marker's id, so code holding only the friend can find its
        // marker.
        friend.setMarkerId(getId());
        // The marker moves with each update, so the new friend must have a position too.
        marker.setPosition(friend.getPosition());
    }

    public void setSelected(boolean selected)
    {
        // A selected pin is drawn 1.5 times larger, in the selected colour.
        marker.setIcon(GOMarker.createPinIcon(GOImageManager.from(context).getDesignDrawable("maps_friend_pin"),
                GOColorManager.from(context).getColor(selected ? "maps_pin_selected" : "maps_friend_pin"), selected ? 1.5f : 1f));
    }
}
