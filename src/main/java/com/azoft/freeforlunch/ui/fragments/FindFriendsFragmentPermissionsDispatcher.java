/*
 * Decides, for READ_CONTACTS, whether FindFriendsFragment may load contacts now, must first show a
 * rationale, or must request the permission, and routes the system's answer back to the fragment's
 * annotated methods. getContactsWithCheck starts the flow, onRequestPermissionsResult handles the
 * answer for REQUEST_GETCONTACTS, and GetContactsPermissionRequest lets the rationale dialog
 * continue or cancel.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.Manifest;
import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.v13.PermissionUtilsV13;

final class FindFriendsFragmentPermissionsDispatcher {
    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
     */
    private static final int REQUEST_GETCONTACTS = 2;

    private static final String[] PERMISSION_GETCONTACTS = new String[]{Manifest.permission.READ_CONTACTS};

    private FindFriendsFragmentPermissionsDispatcher() {
    }

    /**
     * Held permission calls getContacts at once; otherwise the rationale is shown if the system
     * asks for one, else the permission is requested directly.
     */
    static void getContactsWithCheck(FindFriendsFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETCONTACTS)) {
            target.getContacts();
        } else {
            if (PermissionUtilsV13.getInstance().shouldShowRequestPermissionRationale(target, PERMISSION_GETCONTACTS)) {
                target.showRationaleForLocation(new GetContactsPermissionRequest(target));
            } else {
                PermissionUtilsV13.getInstance().requestPermissions(target, PERMISSION_GETCONTACTS, REQUEST_GETCONTACTS);
            }
        }
    }

    static void onRequestPermissionsResult(FindFriendsFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETCONTACTS:
                // For an app targeting below M the grant array is not used and the current
                // permission check decides; otherwise all-granted loads contacts, a denial that
                // still allows a rationale counts as denied, and any other denial counts as never
                // ask again.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETCONTACTS)) {
                    target.showDeniedForLocation();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getContacts();
                } else if (PermissionUtilsV13.getInstance().shouldShowRequestPermissionRationale(target, PERMISSION_GETCONTACTS)) {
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
     * Holds the fragment weakly so a pending dialog does not keep it alive; if the fragment is
     * gone, proceed and cancel do nothing.
     */
    private static final class GetContactsPermissionRequest implements PermissionRequest {
        private final WeakReference<FindFriendsFragment> weakTarget;

        private GetContactsPermissionRequest(FindFriendsFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            FindFriendsFragment target = this.weakTarget.get();
            if (target == null) return;
            PermissionUtilsV13.getInstance().requestPermissions(target, PERMISSION_GETCONTACTS, REQUEST_GETCONTACTS);
        }

        @Override
        public void cancel() {
            FindFriendsFragment target = this.weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }
}
