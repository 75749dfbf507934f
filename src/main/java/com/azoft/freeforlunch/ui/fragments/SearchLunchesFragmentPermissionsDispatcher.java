/*
 * Drives the location permission for SearchLunchesFragment through check, request and result.
 * initMyLocationWithCheck calls initMyLocation at once when the permissions are held, or else
 * shows the rationale or asks the system under request code 3. The fragment must pass its
 * permission results to onRequestPermissionsResult, which acts only on that code and picks one of
 * four outcomes. The rationale gets a request object that holds the fragment weakly, so proceed
 * and cancel do nothing once the fragment is collected.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.Manifest;
import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.v13.PermissionUtilsV13;

/**
 * Connects the location runtime permissions to the annotated callbacks of SearchLunchesFragment.
 */
final class SearchLunchesFragmentPermissionsDispatcher {
    /**
     * The code that ties the system's answer back to this request; any other code is ignored.
     */
    private static final int REQUEST_INITMYLOCATION = 3;

    /**
     * The same array is used for the check, the rationale test and the request.
     */
    private static final String[] PERMISSION_INITMYLOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private SearchLunchesFragmentPermissionsDispatcher() {
    }

    /**
     * If permission is already granted, the location is set up at once. Otherwise the rationale is shown
     * first when the system asks for it, else the permission is requested directly.
     */
    static void initMyLocationWithCheck(SearchLunchesFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITMYLOCATION)) {
            target.initMyLocation();
        } else {
            if (PermissionUtilsV13.getInstance().shouldShowRequestPermissionRationale(target, PERMISSION_INITMYLOCATION)) {
                target.showRationaleForLocation(new InitMyLocationPermissionRequest(target));
            } else {
                PermissionUtilsV13.getInstance().requestPermissions(target, PERMISSION_INITMYLOCATION, REQUEST_INITMYLOCATION);
            }
        }
    }

    static void onRequestPermissionsResult(SearchLunchesFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITMYLOCATION:
                // Below target SDK M the grant results carry no runtime answer, so the actual
                // permission state is checked instead.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITMYLOCATION)) {
                    target.showDeniedForLocation();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initMyLocation();
                } else if (PermissionUtilsV13.getInstance().shouldShowRequestPermissionRationale(target, PERMISSION_INITMYLOCATION)) {
                    target.showDeniedForLocation();
                } else {
                    target.showNeverAskForLocation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment weakly so a pending rationale dialog does not keep a destroyed fragment
     * alive.
     */
    private static final class InitMyLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<SearchLunchesFragment> weakTarget;

        private InitMyLocationPermissionRequest(SearchLunchesFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SearchLunchesFragment target = this.weakTarget.get();
            // The fragment is gone, so there is no one to request for.
            if (target == null) return;
            PermissionUtilsV13.getInstance().requestPermissions(target, PERMISSION_INITMYLOCATION, REQUEST_INITMYLOCATION);
        }

        @Override
        public void cancel() {
            SearchLunchesFragment target = this.weakTarget.get();
            // As in proceed, a collected fragment makes the cancel a no-op.
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }
}
