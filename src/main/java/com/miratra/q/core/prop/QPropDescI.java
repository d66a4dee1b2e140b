package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an int property. Put it on the {@code extends IntProperty} clause, where it can be
 * read at run time.
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescI {
    String key();

    int def();

    String desc();

    int min() default Integer.MIN_VALUE;

    int max() default Integer.MAX_VALUE;

    /** Comma-separated older keys, read when the key itself is not set. */
    String alternates() default "";

    boolean needsRestart() default true;
}
