/*
 * Stand-in for PermissionsDispatcher (permissions.dispatcher), which no registry serves: checks
 * over Android's own permission calls.
 */
package permissions.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * The library counts permissions the device's SDK level lacks as granted; this stub checks
     * every one.
     */
    public static boolean hasSelfPermissions(final Context context, final String... permissions) {
        for (final String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getTargetSdkVersion(final Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean verifyPermissions(final int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (final int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
