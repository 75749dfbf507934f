/*
 * Stand-in for PermissionsDispatcher (permissions.dispatcher), which no registry serves: a
 * pending permission request that the user lets go on or cancels.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
