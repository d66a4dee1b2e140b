package com.miratra.dvcs.transport.ssh;

import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The debug output of the SSH transports (git-ssh.log); nothing is written while it is unset. */
public final class SshDebugLog {
    @Nullable
    private static volatile PrintStream output;


    public static void setOutput(@Nullable PrintStream stream) {
        output = stream;
    }

    public static boolean isEnabled() {
        return output != null;
    }

    public static void log(@NotNull String source, @NotNull String message) {
        final PrintStream stream = output;
        if (stream != null) {
            stream.println(System.currentTimeMillis() + " " + source + ": " + message);
        }
    }
}
