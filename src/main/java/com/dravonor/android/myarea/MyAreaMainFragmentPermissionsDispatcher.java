/*
 * Gates MyAreaMainFragment.onCertifyAppointmentClicked behind the camera permission. The fragment
 * calls onCertifyAppointmentClickedWithCheck instead of the method itself, and must forward its
 * onRequestPermissionsResult here. REQUEST_CERTIFY ties the answer back to the pending action.
 */
package com.dravonor.android.myarea;

import android.Manifest;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Hand-written in the shape of a PermissionsDispatcher helper: the camera permission for
 * MyAreaMainFragment.onCertifyAppointmentClicked, requested through Fragment.requestPermissions so
 * the result comes back to the fragment.
 */
final class MyAreaMainFragmentPermissionsDispatcher {
    /**
     * The request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_CERTIFY = 0;
    private static final String[] PERMISSION_CERTIFY = new String[]{Manifest.permission.CAMERA};

    private MyAreaMainFragmentPermissionsDispatcher() {
    }

    static void onCertifyAppointmentClickedWithCheck(final MyAreaMainFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_CERTIFY)) {
            target.onCertifyAppointmentClicked();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CERTIFY)) {
            target.showRationaleForCamera(new PermissionRequest() {
                @Override
                public void proceed() {
                    target.requestPermissions(PERMISSION_CERTIFY, REQUEST_CERTIFY);
                }

                @Override
                public void cancel() {
                    target.showDeniedForCamera();
                }
            });
        } else {
            target.requestPermissions(PERMISSION_CERTIFY, REQUEST_CERTIFY);
        }
    }

    static void onRequestPermissionsResult(MyAreaMainFragment target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CERTIFY) {
            // PermissionUtils.verifyPermissions is false for an empty result array, which Android
            // delivers when the request was interrupted; that case is treated as a denial.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.onCertifyAppointmentClicked();
            } else {
                target.showDeniedForCamera();
            }
        }
    }
}
