/*
 * Stand-in for PermissionsDispatcher (permissions.dispatcher), which no registry serves: marks the
 * method the class's dispatcher calls for these permissions.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnShowRationale {
    String[] value();
}
