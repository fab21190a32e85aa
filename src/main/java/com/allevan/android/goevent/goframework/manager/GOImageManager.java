/*
 * Looks up images by name, first as PNG files under the app's files/images directory, then as
 * drawable resources, and puts them into ImageViews. Web URLs and thumbnails with no local file
 * are downloaded on a shared two-thread pool, and the bitmap is posted back to the view's thread.
 * Decoded local bitmaps are cached in a map until flush, and so are names with no file, stored as
 * null. One instance is kept per application context.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Design images and data images by name. An image delivered by the OTA data zip
 * (files/images/&lt;name&gt;.png) wins over the drawable resource of the same name.
 */
public class GOImageManager implements GOManager {

    private static final String TAG = "GOImageManager";
    /**
     * Static, so every instance shares it: at most two downloads run at a time and the rest wait
     * in the queue.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);

    private static GOImageManager instance;

    private final Context context;
    /**
     * A null value records that no file exists, so the disk is not checked again for that name.
     */
    private final HashMap<String, Bitmap> otaImages = new HashMap<>();

    private GOImageManager(Context context) {
        this.context = context;
    }

    public static synchronized GOImageManager from(Context context) {
        // There is no null check here, so the context must not be null.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GOImageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The image named name, or null when there is none (or no name, e.g. a friend without picture).
     */
    public Drawable getImageDrawable(String name) {
        if (name == null) {
            return null;
        }
        // A local PNG takes precedence over a drawable resource of the same name.
        Bitmap bitmap = getOtaImage(name);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier gives 0 when there is no drawable of that name, and the method then
        // returns null.
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public Drawable getDesignDrawable(String name) {
        return getImageDrawable(name);
    }

    /**
     * Pressed or selected views show the alternate image.
     */
    public Drawable getStateListDrawable(String normalName, String altName) {
        StateListDrawable drawable = new StateListDrawable();
        // The same alternate drawable serves both the pressed and selected entries; the empty spec
        // is added last as the catch-all.
        Drawable alt = getDesignDrawable(altName);
        drawable.addState(new int[]{android.R.attr.state_pressed}, alt);
        drawable.addState(new int[]{android.R.attr.state_selected}, alt);
        drawable.addState(new int[]{}, getDesignDrawable(normalName));
        return drawable;
    }

    /**
     * A web URL is loaded on a background thread; any other value is a design image name.
     */
    public void setImage(String urlOrDesignName, ImageView imageView) {
        // Only http and https URLs count as network URLs; anything else, including a file path, is
        // treated as a design name.
        if (URLUtil.isNetworkUrl(urlOrDesignName)) {
            loadImage(urlOrDesignName, imageView);
        } else {
            imageView.setImageDrawable(getDesignDrawable(urlOrDesignName));
        }
    }

    /**
     * The thumbnail of an object ("venue_12_&lt;suffix&gt;_thumb"): from the OTA images, else from
     * the image server. An object without photo suffix has no thumbnail.
     */
    public void setThumbnailImage(ImageView imageView, int type, int id, String photoSuffix) {
        // Clearing the image matters for recycled views, which would otherwise keep the previous
        // object's picture.
        if (TextUtils.isEmpty(photoSuffix)) {
            imageView.setImageDrawable(null);
            return;
        }
        // For a type named venue, id 12 and suffix "a", this gives "venue_12_a_thumb". Locale.US
        // keeps the id in ASCII digits.
        String name = String.format(Locale.US, "%s_%d_%s_thumb", GOUtils.getNameForType(type), id, photoSuffix);
        Bitmap bitmap = getOtaImage(name);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The view is cleared before the download starts, so the old image is not shown while
            // the new one loads.
            imageView.setImageDrawable(null);
            loadImage(String.format(GOWebServiceUtils.S3_IMAGE_SCHEDULE, name), imageView);
        }
    }

    private void loadImage(final String url, final ImageView imageView) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes the stream on both success and failure. On an
                // IOException the view keeps what it had.
                try (InputStream stream = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // ImageView.post runs the update on the view's UI thread. Views must not be
                    // touched from the pool thread.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "Image not loaded: " + url, e);
                }
            }
        });
    }

    private synchronized Bitmap getOtaImage(String name) {
        if (!otaImages.containsKey(name)) {
            // Resolves to files/images/<name>.png inside the app's private files directory.
            File file = new File(new File(context.getFilesDir(), "images"), name + ".png");
            // decodeFile also returns null when the file cannot be decoded, so such a file is
            // cached as missing.
            otaImages.put(name, file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null);
        }
        return otaImages.get(name);
    }

    @Override
    public synchronized void flush(Context context) {
        // The next lookup reads the disk again, which picks up images written after the last read.
        otaImages.clear();
    }
}
