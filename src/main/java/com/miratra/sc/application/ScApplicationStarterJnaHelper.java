package com.miratra.sc.application;

import norterex.LogChannel;
import org.jetbrains.annotations.NotNull;

public final class ScApplicationStarterJnaHelper {
    private ScApplicationStarterJnaHelper() {
    }

    /**
     * Nothing to set up: the application makes no JNA calls (its native needs go through SWT).
     */
    public static void setup(@NotNull ApplicationPaths paths, @NotNull LogChannel logger) {
    }
}
