package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Downloads data-vN.zip when the remote version is newer and unpacks its images into
 * filesDir/images, where GOImageManager looks first.
 */
public class GOImagesUpdaterTask extends GOAbstractUpdaterTask {

    private final String dataZipUrlFormat;

    public GOImagesUpdaterTask(Context ctx, String versionUrl, String dataZipUrlFormat, String versionPrefKey) {
        super(ctx, versionUrl, versionPrefKey);
        this.dataZipUrlFormat = dataZipUrlFormat;
    }

    @Override
    public String getOTAType() {
        return "images";
    }

    @Override
    protected void update(int version) throws IOException {
        // Unpacked aside first, so a broken zip leaves the images in use untouched.
        File unpacked = new File(context.getCacheDir(), "ota-images");
        // Leftovers of an interrupted earlier run are cleared first.
        deleteDirectory(unpacked);
        try {
            List<String> names = unzip(String.format(Locale.US, dataZipUrlFormat, version), unpacked);
            File images = new File(context.getFilesDir(), "images");
            if (!images.isDirectory() && !images.mkdirs()) {
                throw new IOException("Cannot create " + images);
            }
            for (String name : names) {
                // Images of the same name are replaced, and images not in the zip are kept. A
                // failure midway leaves the images already moved in place, while the version stays
                // unstored.
                if (!new File(unpacked, name).renameTo(new File(images, name))) {
                    throw new IOException("Cannot move " + name + " to " + images);
                }
            }
        } finally {
            // The scratch folder is removed whether the update succeeded or threw.
            deleteDirectory(unpacked);
        }
    }
}
