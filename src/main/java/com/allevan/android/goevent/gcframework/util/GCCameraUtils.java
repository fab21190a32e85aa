package com.allevan.android.goevent.gcframework.util;

import android.hardware.Camera;

/**
 * Camera checks.
 */
public class GCCameraUtils {

    /**
     * @return true when the device has a camera with this id.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkCameraAvailable(int cameraId) {
        // Valid ids run from 0 to getNumberOfCameras() - 1, so a negative id gives false.
        return cameraId >= 0 && cameraId < Camera.getNumberOfCameras();
    }
}
