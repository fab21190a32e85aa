// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps), which is not served here: it
// only keeps the flags.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled)
    {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled)
    {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
        myLocationButtonEnabled = enabled;
    }
}
