package com.miratra.q.core.prop;

/** {@link IntProperty} under the name the log code uses. */
public abstract class IntProp extends IntProperty {
    public int get() {
        return getValue();
    }
}
