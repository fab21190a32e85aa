/*
 * Wraps a Google Maps marker together with the venue it stands for, and draws its pin. A marker is
 * made either from a VenueInfos, which copies its point and venue fields, or from a bare position
 * with no venue, whose remaining fields the setters fill in later. setSelected builds the icon
 * from the stored pin colour and image, tag and landmark flag, so those should be set before it is
 * called for the pin to reflect them. Equality and hash code rest only on the class and the venue
 * id.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

/**
 * A venue on the map: the Google marker and the venue's data shown in the footer. Two markers are
 * equal when they show the same venue.
 */
public class GOMarker
{
    /**
     * A point to show on the map, handed to the map screen. A venue id of -1 (or null) marks a
     * point that is not a venue of the schedule.
     */
    public static class VenueInfos implements Serializable
    {
        /**
         * Package-private so create can read them directly; latitude and longitude become the
         * marker's position.
         */
        final double latitude;
        final double longitude;
        /**
         * An Integer so a missing id can be null; create turns null into -1.
         */
        final Integer venueId;
        final String title;
        final String subtitle;
        final String photoSuffix;
        final String pinImage;
        final String pinColor;
        final boolean isRateable;

        public VenueInfos(double latitude, double longitude, Integer venueId, String title, String subtitle,
                          String photoSuffix, String pinImage, String pinColor, boolean isRateable)
        {
            this.latitude = latitude;
            this.longitude = longitude;
            this.venueId = venueId;
            this.title = title;
            this.subtitle = subtitle;
            this.photoSuffix = photoSuffix;
            this.pinImage = pinImage;
            this.pinColor = pinColor;
            this.isRateable = isRateable;
        }

        public Integer getVenueId()
        {
            return venueId;
        }

        public double getLatitude()
        {
            return latitude;
        }

        public double getLongitude()
        {
            return longitude;
        }
    }

    /**
     * Protected so subclasses can reach the Google marker; the wrapper methods below act on it
     * directly.
     */
    protected Marker marker;

    /**
     * Stays -1 until a venue is given; it alone decides equals, hashCode and getSearchableId.
     */
    private int venueId = -1;
    private String venueTitle;
    private String venueSubtitle;
    private String venuePhotoSuffix;
    private String venuePinImage;
    private String venuePinColor;
    /**
     * Starts at the NONE detail type; only the setter changes it.
     */
    private int venueDetailType = SQLiteColumns.Venue.DetailType.NONE.getType();
    private int venueSortOrder;
    private boolean isRateable;
    /**
     * True by default, so pins are drawn full size until setLandmark(false).
     */
    private boolean landmark = true;
    private GOTagManager.VenueTag tag;

    protected GOMarker(Marker marker)
    {
        this.marker = marker;
    }

    public static GOMarker create(GoogleMap googleMap, VenueInfos venueInfos)
    {
        // The Google marker is added to the map here, before the venue fields are copied, and
        // keeps the default icon until setSelected runs.
        GOMarker marker = create(googleMap, new LatLng(venueInfos.latitude, venueInfos.longitude));
        // A null venue id becomes -1, the same as a marker made from a bare position.
        marker.venueId = venueInfos.venueId != null ? venueInfos.venueId : -1;
        marker.venueTitle = venueInfos.title;
        marker.venueSubtitle = venueInfos.subtitle;
        marker.venuePhotoSuffix = venueInfos.photoSuffix;
        marker.venuePinImage = venueInfos.pinImage;
        marker.venuePinColor = venueInfos.pinColor;
        marker.isRateable = venueInfos.isRateable;
        return marker;
    }

    public static GOMarker create(GoogleMap googleMap, LatLng position)
    {
        // Adds the marker to the given map at once; no venue fields are set, so venueId stays -1.
        return new GOMarker(googleMap.addMarker(new MarkerOptions().position(position)));
    }

    /**
     * The id of the Google marker.
     */
    public String getId()
    {
        return marker.getId();
    }

    public Marker getMarker()
    {
        return marker;
    }

    /**
     * Draws the pin in its selected or normal look.
     */
    public void setSelected(Context context, boolean selected)
    {
        // The colour is taken in this order: the selected colour, the venue's own pin colour, the
        // tag's colour, then the default colour name. Color.parseColor throws
        // IllegalArgumentException on a string it cannot read.
        int color;
        if (selected)
        {
            color = GOColorManager.from(context).getColor("maps_pin_selected");
        }
        else if (!TextUtils.isEmpty(venuePinColor))
        {
            color = Color.parseColor(venuePinColor);
        }
        else if (tag != null && !TextUtils.isEmpty(tag.getColor()))
        {
            color = Color.parseColor(tag.getColor());
        }
        else
        {
            color = GOColorManager.from(context).getColor(getDefaultPinName());
        }

        // The venue's design image when it has one and it resolves, otherwise the default pin
        // image.
        Drawable pin = venuePinImage != null ? GOImageManager.from(context).getDesignDrawable(venuePinImage) : null;
        if (pin == null)
        {
            pin = GOImageManager.from(context).getDesignDrawable(getDefaultPinName());
        }
        // The factors multiply: selected 1.5 or 1, landmark 1 or 0.6; a selected pin that is not a
        // landmark is 1.5 × 0.6 = 0.9 of the image's size.
        marker.setIcon(createPinIcon(pin, color, (selected ? 1.5f : 1f) * (landmark ? 1f : 0.6f)));
    }

    /**
     * The design image and colour name of pins without their own.
     */
    protected String getDefaultPinName()
    {
        // Used both as the design image name and as the colour name; a subclass can override it to
        // get another pin.
        return "maps_pin";
    }

    /**
     * A marker icon: the pin image tinted with the colour, scaled.
     */
    public static BitmapDescriptor createPinIcon(Drawable pin, int color, float scale)
    {
        // mutate keeps the colour filter from reaching other drawables that share this image's
        // state.
        Drawable tinted = pin.mutate();
        // SRC_ATOP paints the colour only where the pin image is opaque, keeping its shape and
        // transparency.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // The size is the image's intrinsic size times the scale, rounded; for example 40 × 60 at
        // 0.6 gives a 24 × 36 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(tinted.getIntrinsicWidth() * scale), Math.round(tinted.getIntrinsicHeight() * scale), Bitmap.Config.ARGB_8888);
        // Bounds match the bitmap so the drawable fills it at the scaled size.
        tinted.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        tinted.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public int getVenueDetailType()
    {
        return venueDetailType;
    }

    public void setVenueDetailType(int venueDetailType)
    {
        this.venueDetailType = venueDetailType;
    }

    public int getVenueId()
    {
        return venueId;
    }

    public void setVenueId(int venueId)
    {
        this.venueId = venueId;
    }

    public String getVenueTitle()
    {
        return venueTitle;
    }

    public void setVenueTitle(String venueTitle)
    {
        this.venueTitle = venueTitle;
    }

    public String getVenueSubtitle()
    {
        return venueSubtitle;
    }

    public void setVenueSubtitle(String venueSubtitle)
    {
        this.venueSubtitle = venueSubtitle;
    }

    public String getVenuePhotoSuffix()
    {
        return venuePhotoSuffix;
    }

    public void setVenuePhotoSuffix(String venuePhotoSuffix)
    {
        this.venuePhotoSuffix = venuePhotoSuffix;
    }

    public void setVenuePinImage(String venuePinImage)
    {
        this.venuePinImage = venuePinImage;
    }

    public void setVenuePinColor(String venuePinColor)
    {
        this.venuePinColor = venuePinColor;
    }

    public void setVenueSortOrder(int venueSortOrder)
    {
        this.venueSortOrder = venueSortOrder;
    }

    public boolean getIsRateable()
    {
        return isRateable;
    }

    public void setIsRateable(boolean isRateable)
    {
        this.isRateable = isRateable;
    }

    /**
     * Landmarks get a full-size pin, other venues a smaller one.
     */
    public void setLandmark(boolean landmark)
    {
        this.landmark = landmark;
    }

    public void setTag(GOTagManager.VenueTag tag)
    {
        this.tag = tag;
    }

    /**
     * A round mark in the colour of the venue's tag, or null when it has none.
     */
    public Drawable getTagFooterDrawable(Context context)
    {
        // A missing tag, or a tag without a colour, gives no mark.
        if (tag == null || TextUtils.isEmpty(tag.getColor()))
        {
            return null;
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor(tag.getColor()));
        return drawable;
    }

    /**
     * The id under which the search screen names this marker.
     */
    public String getSearchableId()
    {
        // "-1" for a marker with no venue.
        return String.valueOf(venueId);
    }

    public void setVisible(boolean visible)
    {
        marker.setVisible(visible);
    }

    /**
     * Takes the Google marker off the map.
     */
    public void remove()
    {
        // Removes the Google marker from the map it was added to; the venue fields stay in this
        // object.
        marker.remove();
    }

    @Override public boolean equals(Object o)
    {
        // Only the exact class and the venue id are compared, so every marker of one class with
        // venue id -1 equals every other; the Google markers themselves are not compared.
        return o != null && o.getClass() == getClass() && ((GOMarker) o).venueId == venueId;
    }

    @Override public int hashCode()
    {
        // The venue id itself, matching what equals compares.
        return venueId;
    }
}
