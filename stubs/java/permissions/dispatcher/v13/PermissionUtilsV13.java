/*
 * Stand-in for PermissionsDispatcher's v13 part (permissions.dispatcher.v13), which no registry
 * serves: permission calls for android.app.Fragment, over Android's own.
 */
package permissions.dispatcher.v13;

import android.app.Fragment;

public final class PermissionUtilsV13 {

    private static final PermissionUtilsV13 INSTANCE = new PermissionUtilsV13();

    private PermissionUtilsV13() {
    }

    public static PermissionUtilsV13 getInstance() {
        return INSTANCE;
    }

    public boolean shouldShowRequestPermissionRationale(final Fragment fragment, final String... permissions) {
        for (final String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public void requestPermissions(final Fragment fragment, final String[] permissions, final int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
