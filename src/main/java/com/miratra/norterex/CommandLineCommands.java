package com.miratra.norterex;

import java.io.File;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import norterex.SettingsProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands that run without GUI from the command line. The program has none yet (--help is a
 * base option), so it registers none and handles nothing: the start goes on.
 */
final class CommandLineCommands
{
    void register(@NotNull OptionParser parser)
    {
    }

    /** True when a command ran and no GUI is to start. */
    boolean handle(@NotNull OptionSet options, @NotNull SettingsProvider settings, @Nullable File cwd)
    {
        return false;
    }
}
