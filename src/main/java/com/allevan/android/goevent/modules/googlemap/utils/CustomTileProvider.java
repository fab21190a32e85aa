/*
 * Supplies tiles to a Google Maps tile overlay in one of two ways, chosen at construction. The
 * blank provider returns the same background-coloured PNG for every position, built once and then
 * reused. The map provider opens the map's current zip for each request and returns the entry for
 * the zoom, x and y asked for. A missing map, zip or entry, or a read failure, yields ZERO_TILE.
 */
package com.allevan.android.goevent.modules.googlemap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The tiles of a map's image overlay, read from the map's zip ("&lt;zoom&gt;/&lt;x&gt;/&lt;y&gt;.png"
 * entries), or, for the blank provider, plain tiles in the background colour under an overlay
 * that has no geolocated map.
 */
public class CustomTileProvider implements TileProvider
{
    private static final String TAG = "CustomTileProvider";
    private static final int TILE_SIZE = 256;

    /**
     * The tile where the overlay has no imagery.
     */
    public static final Tile ZERO_TILE = new Tile(-1, -1, null);

    private final Context context;
    private final boolean blank;
    private final Map map;
    private final int tileScale;
    /**
     * Built lazily by getBlankTileData and then shared by every blank tile.
     */
    private byte[] blankTileData;

    public CustomTileProvider(Context context, boolean blank, Map map)
    {
        this(context, blank, map, 1);
    }

    /**
     * @param tileScale the zip's tiles are tileScale times 256 pixels wide
     */
    public CustomTileProvider(Context context, boolean blank, Map map, int tileScale)
    {
        this.context = context.getApplicationContext();
        this.blank = blank;
        this.map = map;
        this.tileScale = tileScale;
    }

    @Override public Tile getTile(int x, int y, int zoom)
    {
        if (blank)
        {
            return new Tile(TILE_SIZE, TILE_SIZE, getBlankTileData());
        }

        // The map is looked up again: after an update its zip may be of a newer version.
        Map currentMap = map == null ? null : GOMapManager.from(context).getMaps().get(map.getId());
        // A null map, an unknown id or no zip all lead to ZERO_TILE below.
        File zip = currentMap == null ? null : GOMapManager.from(context).getZipFile(currentMap);

        if (zip == null || !zip.exists())
        {
            return ZERO_TILE;
        }

        // The zip is opened and closed for each tile, so a replaced zip is read from the next
        // request on.
        try (ZipFile zipFile = new ZipFile(zip))
        {
            // For example, zoom 15, x 16000 and y 11000 look up "15/16000/11000.png".
            ZipEntry entry = zipFile.getEntry(String.format(Locale.US, "%d/%d/%d.png", zoom, x, y));
            if (entry == null)
            {
                return ZERO_TILE;
            }

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream input = zipFile.getInputStream(entry))
            {
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; )
                {
                    data.write(buffer, 0, read);
                }
            }
            // The declared size follows tileScale: with 2, the tile is declared 512 by 512 pixels.
            return new Tile(TILE_SIZE * tileScale, TILE_SIZE * tileScale, data.toByteArray());
        }
        catch (IOException e)
        {
            Log.w(TAG, "Tile not read from " + zip, e);
            return ZERO_TILE;
        }
    }

    /**
     * Synchronized so that concurrent requests build the bitmap at most once and all see the
     * finished bytes.
     */
    private synchronized byte[] getBlankTileData()
    {
        if (blankTileData == null)
        {
            Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
            // The colour is looked up only when the cache is built; later colour changes don't
            // reach the cached tile.
            bitmap.eraseColor(GOColorManager.from(context).getColor("application_general_background"));

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, data);
            blankTileData = data.toByteArray();
        }
        return blankTileData;
    }
}
