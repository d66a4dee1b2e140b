package com.miratra.q.swt;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * STAND-IN for a macOS native call: registering the handler for URLs the system opens with this
 * program (git://, norterex://, ...). The native part does not exist in this build, so no URL
 * ever arrives: there is neither a launch URL nor a later one.
 */
public final class QOsxSwtExt {
    /** Returns the URL that launched the program, or null; later URLs would go to the listener. */
    @Nullable
    public static String register(@NotNull Consumer<String> urlListener, @NotNull Display display) {
        return null;
    }
}
