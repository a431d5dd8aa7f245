/*
 * Requests the location permissions MainActivity needs and calls its
 * requestBackgroundLocationPermission once they are held. The check method takes one of three
 * paths: it calls through at once, or it has MainActivity show its rationale with a request object
 * whose proceed asks the system, or it asks the system directly. The system's answer comes back
 * through onRequestPermissionsResult, which MainActivity has to forward here.
 */
package com.dravonor.android;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Hand-written in the shape PermissionsDispatcher generates, with the members MainActivity calls:
 * the location permission (plus background location from API 29) for the beacon service.
 */
final class MainActivityPermissionsDispatcher {
    /**
     * This is the code matched in onRequestPermissionsResult; results that carry any other code
     * are ignored.
     */
    private static final int REQUEST_REQUESTBACKGROUNDLOCATIONPERMISSION = 0;

    /**
     * From API 29 background location is a permission of its own and is asked for together with
     * fine location; below API 29 only fine location is asked for.
     */
    private static final String[] PERMISSION_REQUESTBACKGROUNDLOCATIONPERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    private MainActivityPermissionsDispatcher() {
    }

    static void requestBackgroundLocationPermissionWithCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTBACKGROUNDLOCATIONPERMISSION)) {
            target.requestBackgroundLocationPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTBACKGROUNDLOCATIONPERMISSION)) {
            target.showRationaleForLocation(new RequestBackgroundLocationPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTBACKGROUNDLOCATIONPERMISSION, REQUEST_REQUESTBACKGROUNDLOCATIONPERMISSION);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        // Calls through only when every requested permission was granted. A denial ends the flow
        // with no callback.
        if (requestCode == REQUEST_REQUESTBACKGROUNDLOCATIONPERMISSION && PermissionUtils.verifyPermissions(grantResults)) {
            target.requestBackgroundLocationPermission();
        }
    }

    private static final class RequestBackgroundLocationPermissionPermissionRequest implements PermissionRequest {
        private final MainActivity mTarget;

        private RequestBackgroundLocationPermissionPermissionRequest(MainActivity target) {
            mTarget = target;
        }

        @Override
        public void proceed() {
            ActivityCompat.requestPermissions(mTarget, PERMISSION_REQUESTBACKGROUNDLOCATIONPERMISSION, REQUEST_REQUESTBACKGROUNDLOCATIONPERMISSION);
        }

        @Override
        public void cancel() {
            // no denied callback: cancel ends the request
        }
    }
}
