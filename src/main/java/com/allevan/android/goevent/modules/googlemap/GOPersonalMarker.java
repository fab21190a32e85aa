package com.allevan.android.goevent.modules.googlemap;

import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * A point the user named on a map. The stored ones (see GOMapManager) have no Google marker; the
 * map creates one for each on every load. Two personal markers are equal at the same place with
 * the same title.
 */
public class GOPersonalMarker extends GOMarker
{
    private final double latitude;
    private final double longitude;
    private final int mapId;

    public GOPersonalMarker(double latitude, double longitude, String title, int mapId)
    {
        // No Google marker yet: create() attaches one, and the stored markers keep none.
        super(null);
        this.latitude = latitude;
        this.longitude = longitude;
        this.mapId = mapId;
        setVenueTitle(title);
    }

    public static GOPersonalMarker create(GoogleMap googleMap, GOMarker.VenueInfos venueInfos, int mapId)
    {
        GOPersonalMarker personalMarker = new GOPersonalMarker(venueInfos.latitude, venueInfos.longitude, venueInfos.title, mapId);
        // The marker sits at the venue's position. It is created with default options; the pin
        // icon is not set here.
        personalMarker.marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(venueInfos.latitude, venueInfos.longitude)));
        return personalMarker;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    @Override protected String getDefaultPinName()
    {
        return "maps_personal_pin";
    }

    @Override public String getSearchableId()
    {
        // %f prints six decimals. For example, map 3 at 41.5, 2.1 gives
        // "personal-3-41.500000-2.100000".
        return String.format(Locale.US, "personal-%d-%f-%f", mapId, latitude, longitude);
    }

    @Override public boolean equals(Object o)
    {
        if (!(o instanceof GOPersonalMarker))
        {
            return false;
        }
        GOPersonalMarker other = (GOPersonalMarker) o;
        // Only position and title count here. The map id and the Google marker are left out.
        return other.latitude == latitude && other.longitude == longitude && TextUtils.equals(other.getVenueTitle(), getVenueTitle());
    }

    @Override public int hashCode()
    {
        // The title is left out of the hash. Markers that are equal still share a hash, because
        // equality also needs the same position.
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }
}
