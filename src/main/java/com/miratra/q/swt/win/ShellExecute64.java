package com.miratra.q.swt.win;

import org.jetbrains.annotations.NotNull;

/**
 * STAND-IN for the Windows native call ShellExecute (64-bit), which starts a program the way
 * Explorer does (with elevation where the program asks for it). This build has no native part,
 * so nothing is started and the call reports failure.
 */
public final class ShellExecute64 {
    /** Returns whether the program was started. */
    public static boolean shellExecute(@NotNull String file, @NotNull String parameters, @NotNull String directory) {
        return false;
    }
}
