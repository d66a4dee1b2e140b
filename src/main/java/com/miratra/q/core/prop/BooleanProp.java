package com.miratra.q.core.prop;

/** {@link BooleanProperty} under the name the commit and log code use. */
public abstract class BooleanProp extends BooleanProperty {
    public boolean get() {
        return getValue();
    }
}
