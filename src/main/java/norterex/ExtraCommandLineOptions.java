package norterex;

import java.io.File;

import com.miratra.sc.application.ApplicationPaths;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command-line options that optional components add. No such component is installed, so it
 * adds none and handles nothing: the start goes on.
 */
public final class ExtraCommandLineOptions {
    public void register(@NotNull OptionParser parser) {
    }

    /** True when an option was handled and no GUI is to start. */
    public boolean handle(@NotNull OptionSet options, @NotNull ApplicationPaths paths, @Nullable File cwd) {
        return false;
    }
}
