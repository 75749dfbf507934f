/*
 * Stand-in for the injector library (com.mig35.injectorlib), which no registry serves: marks a
 * field that Injector binds to the view with the given id.
 */
package com.mig35.injectorlib.utils.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value();
}
