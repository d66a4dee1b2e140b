package com.miratra.q.core.prop;

import norterex.AppProperties;

/**
 * An int application property described by the {@link QPropDescI} on the subclass's
 * {@code extends} clause. The value is read on every call.
 */
public abstract class IntProperty {
    public int getValue() {
        final QPropDescI desc = getClass().getAnnotatedSuperclass().getAnnotation(QPropDescI.class);
        if (desc == null) {
            throw new IllegalStateException(getClass().getName() + " lacks @QPropDescI on its extends clause");
        }
        String key = desc.key();
        if (AppProperties.get(key) == null) {
            for (String alternate : desc.alternates().split(",")) {
                if (!alternate.isBlank() && AppProperties.get(alternate.trim()) != null) {
                    key = alternate.trim();
                    break;
                }
            }
        }
        return AppProperties.getInt(key, desc.min(), desc.max(), desc.def());
    }
}
