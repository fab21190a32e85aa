package com.allevan.android.goevent.goframework.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Checks a runtime permission and asks Android for it when it is missing; the listener's
 * onRequestPermissions() runs once the permission is granted. The answer comes back to a small
 * fragment that this helper adds to the activity for the time of the request.
 */
public class PermissionHelper {

    public enum PermissionCode {
        CAMERA(Manifest.permission.CAMERA, 1);

        final String permission;
        final int requestCode;

        PermissionCode(String permission, int requestCode) {
            this.permission = permission;
            this.requestCode = requestCode;
        }
    }

    public static class SimpleRequestPermissionListener {

        private final PermissionCode permissionCode;

        public SimpleRequestPermissionListener(PermissionCode permissionCode) {
            this.permissionCode = permissionCode;
        }

        /**
         * Called once the permission is granted.
         */
        public void onRequestPermissions() {
        }
    }

    private static final String REQUEST_FRAGMENT_TAG = "PermissionHelper.request";

    private final FragmentActivity activity;

    private PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(FragmentActivity activity) {
        return new PermissionHelper(activity);
    }

    /**
     * The permission asked is the one in the listener's code, not fixed to the camera; when it is
     * already granted the listener runs at once, on this call.
     */
    public void checkCameraPermission(SimpleRequestPermissionListener listener) {
        PermissionCode code = listener.permissionCode;
        if (ContextCompat.checkSelfPermission(activity, code.permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onRequestPermissions();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        // commitNow attaches the fragment before the next line, because requestPermissions needs
        // an attached fragment.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, REQUEST_FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(new String[]{code.permission}, code.requestCode);
    }

    /**
     * Receives the answer of the permission request and removes itself.
     */
    public static class RequestFragment extends Fragment {

        /**
         * Not restored when the fragment is recreated; an answer arriving after recreation finds
         * it null and runs nothing.
         */
        private SimpleRequestPermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Removed whatever the answer; commitAllowingStateLoss because the result can arrive
            // after the activity saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty grantResults means the request was interrupted; denial and interruption
            // both leave the listener uncalled.
            if (listener != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onRequestPermissions();
            }
        }
    }
}
