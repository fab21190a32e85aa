package com.allevan.android.goevent.goframework.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

/**
 * A friend from the friend-finder service, with the last position they shared. The position is
 * kept as plain numbers so that the friend stays Serializable.
 */
public class Friend implements Serializable
{
    private final String upid;
    private final String name;
    private final String picture;
    /**
     * Boxed so that "no position shared" is null rather than a real-looking 0,0.
     */
    private final Double latitude;
    private final Double longitude;
    private final Date lastLocationUpdateDate;
    /**
     * The only mutable field; it is null until setMarkerId is called.
     */
    private String markerId;

    public Friend(String upid, String name, String picture, Double latitude, Double longitude, Date lastLocationUpdateDate)
    {
        this.upid = upid;
        this.name = name;
        this.picture = picture;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastLocationUpdateDate = lastLocationUpdateDate;
    }

    public String getUpid()
    {
        return upid;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The URL of the friend's picture.
     */
    public String getPicture()
    {
        return picture;
    }

    /**
     * Null while the friend has shared no position.
     */
    public LatLng getPosition()
    {
        // If either coordinate is missing, the friend counts as having no position.
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    public Date getLastLocationUpdateDate()
    {
        return lastLocationUpdateDate;
    }

    /**
     * The id of the map marker showing this friend.
     */
    public String getMarkerId()
    {
        return markerId;
    }

    public void setMarkerId(String markerId)
    {
        this.markerId = markerId;
    }
}
