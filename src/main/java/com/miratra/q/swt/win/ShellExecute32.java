package com.miratra.q.swt.win;

import org.jetbrains.annotations.NotNull;

/** STAND-IN for the Windows native call ShellExecute (32-bit); like {@link ShellExecute64}, it starts nothing. */
public final class ShellExecute32 {
    /** Returns whether the program was started. */
    public static boolean shellExecute(@NotNull String file, @NotNull String parameters, @NotNull String directory) {
        return ShellExecute64.shellExecute(file, parameters, directory);
    }
}
