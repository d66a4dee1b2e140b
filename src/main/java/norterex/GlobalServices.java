package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import com.miratra.norterex.AppSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What start-up publishes for the whole program. */
public final class GlobalServices {
    private static volatile AppSettings appSettings;


    public static void setAppSettings(@NotNull AppSettings settings) {
        appSettings = settings;
    }

    /**
     * Writes the log to norterex.log in the settings folder (the previous session's stays as
     * norterex-previous.log) and hands every reported error to the listener, which offers a bug
     * report; null when error reporting is off.
     */
    public static void initLogging(@NotNull File settingsDirectory, @Nullable UiErrorHandler errorListener)
        throws FileNotFoundException {
        final File log = new File(settingsDirectory, "norterex.log");
        log.renameTo(new File(settingsDirectory, "norterex-previous.log"));
        LogChannels.getOutput().addAppender(new StreamLogAppender(new PrintStream(new FileOutputStream(log), true), LogThreshold.DEFAULT));
        ErrorReporter.setListener(errorListener);
    }
}
