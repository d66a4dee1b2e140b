package com.miratra.q.core.prop;

import norterex.AppProperties;

/**
 * A boolean application property described by the {@link QPropDescB} on the subclass's
 * {@code extends} clause. The value is read on every call.
 */
public abstract class BooleanProperty {
    public boolean getValue() {
        final QPropDescB desc = getClass().getAnnotatedSuperclass().getAnnotation(QPropDescB.class);
        if (desc == null) {
            throw new IllegalStateException(getClass().getName() + " lacks @QPropDescB on its extends clause");
        }
        return AppProperties.getBoolean(desc.key(), desc.def());
    }
}
