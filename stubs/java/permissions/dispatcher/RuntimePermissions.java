/*
 * Stand-in for PermissionsDispatcher (permissions.dispatcher), which no registry serves: marks a
 * class whose permission dispatcher is written beside it.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RuntimePermissions {
}
