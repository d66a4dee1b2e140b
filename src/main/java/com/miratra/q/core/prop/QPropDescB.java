package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a boolean property. Put it on the {@code extends BooleanProperty} clause, where it can
 * be read at run time.
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescB {
    String key();

    boolean def();

    String desc();

    boolean needsRestart() default true;
}
