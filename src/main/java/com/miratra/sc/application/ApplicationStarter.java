package com.miratra.sc.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.Set;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import norterex.LicenseInfo;
import norterex.LicenseServerAnswer;
import norterex.LicenseSettings;
import norterex.LicenseState;
import norterex.LogChannel;
import norterex.LogChannels;
import norterex.LogSetup;
import norterex.Notification;
import norterex.NotificationCenter;
import norterex.NotificationSeverity;
import norterex.ProductInfo;
import norterex.StreamLogAppender;
import norterex.TaskExecutor;
import norterex.UiProperties;
import norterex.VersionInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The start of an application: command line parsing, and the steps of setting up paths, settings,
 * logging and the display that the subclass runs in its own order.
 */
public abstract class ApplicationStarter {
    private final String appId;
    private final String[] args;
    private OptionParser parser;
    private OptionSpec<Void> helpOption;
    // Known from initApplication on; the user's own theme files lie in its settings root.
    private ApplicationPaths paths;
    // The executor the start-up runs on (registered by the subclass).
    private TaskExecutor executor;

    protected ApplicationStarter(@NotNull String appId, @NotNull String[] args) {
        this.appId = appId;
        this.args = args.clone();
    }

    /**
     * Parses the command line and hands it to the subclass. A malformed command line prints the
     * usage and ends the process with exit code 1.
     */
    public void run() {
        parser = new OptionParser();
        configureOptionParser(parser);
        final OptionSet options;
        try {
            options = parser.parse(args);
        }
        catch (OptionException ex) {
            System.err.println(ex.getMessage());
            printUsage(System.err);
            System.exit(1);
            return;
        }
        handleCommandLine(options);
    }

    protected void configureOptionParser(@NotNull OptionParser parser) {
        helpOption = parser.accepts("help", "show this help").forHelp();
    }

    protected abstract void handleCommandLine(@NotNull OptionSet options);

    /**
     * True when a base option was handled; the application then starts no GUI.
     */
    protected boolean handleBaseOptions(@NotNull OptionSet options) {
        if (options.has(helpOption)) {
            printUsage(System.out);
            return true;
        }
        return false;
    }

    protected void completeBaseOptions() {
        System.out.flush();
        System.err.flush();
    }

    /**
     * Ends the process with a message when the running Java is older than the given version
     * ("1.8" and "8" both mean Java 8).
     */
    protected void checkJavaVersion(@NotNull String minimum) {
        final String feature = minimum.startsWith("1.") ? minimum.substring(2) : minimum;
        final int required = Integer.parseInt(feature.split("\\.")[0]);
        if (Runtime.version().feature() < required) {
            System.err.println(ProductInfo.getName() + " needs Java " + required + " or newer, but runs on Java "
                               + Runtime.version() + ".");
            System.exit(1);
        }
    }

    /**
     * Writes the bundled theme resource (in /norterex/) to the target file; a failure ends the
     * process with exit code 1, as this runs for a command line request only.
     */
    protected void writeThemeFile(@NotNull String resourceName, @NotNull File target) {
        try {
            copyResource(resourceName, target);
            System.out.println("Wrote " + target.getAbsolutePath());
        }
        catch (IOException ex) {
            System.err.println("Could not write " + target.getAbsolutePath() + ": " + ex.getMessage());
            System.exit(1);
        }
    }

    /**
     * The path of the theme file to apply. "dark" and "auto" on a system in dark mode mean dark,
     * anything else light. The user's own-dark.theme or own-light.theme in the settings root wins;
     * without one, the bundled resource is used: the dark-default variant when dark comes from the
     * system ("auto"), the dark one when the user chose dark. Null if the resource cannot be read.
     */
    @Nullable
    protected String resolveThemeFile(@NotNull Display display, @Nullable String theme, @NotNull String lightResource,
                                      @NotNull String darkResource, @NotNull String darkDefaultResource) {
        final boolean auto = "auto".equals(theme);
        final boolean dark = "dark".equals(theme) || auto && Display.isSystemDarkTheme();
        if (paths != null) {
            final File own = new File(paths.getSettingsRoot(), dark ? "own-dark.theme" : "own-light.theme");
            if (own.isFile()) {
                return own.getAbsolutePath();
            }
        }

        final String resource = !dark ? lightResource : auto ? darkDefaultResource : darkResource;
        try {
            // The theme is read from a file, so the bundled resource is written to one for this run.
            final File file = File.createTempFile(appId + "-", ".theme");
            file.deleteOnExit();
            copyResource(resource, file);
            return file.getAbsolutePath();
        }
        catch (IOException ex) {
            log().warn("Could not provide theme " + resource, ex);
            return null;
        }
    }

    /**
     * Set-up before the display exists: the application name must be known to SWT before then.
     */
    protected void initApplication(@NotNull ApplicationPaths paths, @NotNull LogChannel logger) {
        this.paths = paths;
        Display.setAppName(ProductInfo.getName());
        logger.info("initialising " + ProductInfo.getName());
    }

    /**
     * Creates the display on the calling thread, which becomes the UI thread.
     */
    @NotNull
    protected Display createDisplay(@NotNull ApplicationPaths paths, @NotNull String key, boolean debug,
                                    @NotNull Class<?> mainClass) {
        return new Display();
    }

    /**
     * A failing UI event is logged instead of ending the event loop and with it the application.
     */
    protected void initDisplay(@NotNull Display display, @NotNull LogChannel logger) {
        display.setRuntimeExceptionHandler(ex -> logger.error("Unhandled exception in the UI thread", ex));
    }

    protected void registerExecutor(@NotNull TaskExecutor executor) {
        this.executor = executor;
    }

    /**
     * Nothing to prepare: the application makes no JNA calls.
     */
    protected void prepareJna(@NotNull File settingsRoot, @NotNull LogChannel logger) {
    }

    /**
     * Applies the "log4j.channel=LEVEL" lines of the bundled resource, then those of the optional
     * file in the settings root, as defaults for the system properties of the same name: a level
     * given on the command line wins. Then hands the levels to the channels.
     */
    protected void initLoggerProperties(@NotNull ApplicationPaths paths, @NotNull String resource,
                                        @Nullable String userFileName) {
        final Properties properties = new Properties();
        try (InputStream in = ApplicationStarter.class.getResourceAsStream(resource)) {
            if (in != null) {
                properties.load(in);
            }
        }
        catch (IOException ex) {
            System.err.println("Could not read " + resource + ": " + ex.getMessage());
        }
        if (userFileName != null) {
            final File file = new File(paths.getSettingsRoot(), userFileName);
            if (file.isFile()) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    properties.load(in);
                }
                catch (IOException ex) {
                    System.err.println("Could not read " + file + ": " + ex.getMessage());
                }
            }
        }
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith("log4j.") && System.getProperty(key) == null) {
                System.setProperty(key, properties.getProperty(key).trim());
            }
        }
        LogSetup.init();
    }

    protected void logSystemInfo() {
        final LogChannel log = log();
        final Runtime runtime = Runtime.getRuntime();
        log.info("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
                 + System.getProperty("os.arch") + ")");
        log.info("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ") at "
                 + System.getProperty("java.home"));
        log.info("SWT: " + SWT.getPlatform() + " " + SWT.getVersion());
        log.info("memory: " + runtime.maxMemory() / (1024 * 1024) + " MB max, processors: "
                 + runtime.availableProcessors());
        log.info("user home: " + System.getProperty("user.home") + ", working directory: "
                 + System.getProperty("user.dir"));
    }

    protected void addLogAppender(@NotNull StreamLogAppender appender) {
        LogChannels.getOutput().addAppender(appender);
    }

    /**
     * Exceptions that end a thread go to the log too.
     */
    protected void completeLoggingSetup() {
        Thread.setDefaultUncaughtExceptionHandler(
            (thread, ex) -> log().error("Uncaught exception in thread " + thread.getName(), ex));
    }

    /**
     * Copies a shipped default into the settings root unless the settings root already has the
     * file: an imported file is never overwritten.
     */
    protected void copyDefaultSettingsFile(@NotNull String name, @NotNull ApplicationPaths paths) {
        final File source = new File(paths.getDefaultsRoot(), name);
        if (source.isFile()) {
            copyFile(source, new File(paths.getSettingsRoot(), name), false);
        }
    }

    protected void copyFile(@NotNull File source, @NotNull File target, boolean overwrite) {
        if (!overwrite && target.exists()) {
            return;
        }
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ex) {
            log().warn("Could not copy " + source + " to " + target, ex);
        }
    }

    /**
     * Copies a legacy settings file if it exists; it replaces the default copied before.
     */
    protected void importFile(@NotNull File source, @NotNull File target) {
        if (source.isFile()) {
            copyFile(source, target, true);
        }
    }

    protected void importSettingsFile(@NotNull String name, @NotNull File oldDirectory, @NotNull File newDirectory) {
        importFile(new File(oldDirectory, name), new File(newDirectory, name));
    }

    /**
     * Display-dependent UI defaults; the base has none, the subclass adds its own.
     */
    protected void initUiProperties(@NotNull UiProperties uiProperties, @NotNull Display display) {
    }

    private void printUsage(@NotNull OutputStream out) {
        try {
            parser.printHelpOn(out);
        }
        catch (IOException ex) {
            System.err.println(ex.getMessage());
        }
    }

    private static void copyResource(@NotNull String name, @NotNull File target) throws IOException {
        try (InputStream in = ApplicationStarter.class.getResourceAsStream("/norterex/" + name)) {
            if (in == null) {
                throw new IOException("resource /norterex/" + name + " is missing");
            }
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @NotNull
    private LogChannel log() {
        return LogChannels.get(appId + ".system");
    }

    /** Each settings file that could not be read becomes an error notification. */
    protected void reportSettingsErrors(@NotNull NotificationCenter center, @NotNull Set<String> errors) {
        for (String error : errors) {
            notify(center, "settings-error-" + error, error, "Settings could not be loaded", NotificationSeverity.ERROR);
        }
    }

    /** Once a licence is in force, the first start is over (it decides whether the welcome page opens). */
    protected void checkLicenseSettings(@NotNull LicenseInfo info, @NotNull LicenseSettings settings) {
        settings.setFirstStart(false);
    }

    protected void checkServerAnswer(@NotNull LicenseInfo info, @NotNull LicenseServerAnswer answer,
                                     @NotNull NotificationCenter center) {
        final String message = answer.getMessage();
        if (message != null) {
            notify(center, "license-answer", message, "Licence", NotificationSeverity.WARNING);
        }
    }

    /** The state after the licence check; the caller has already refused an invalid one. */
    protected void checkLicenseState(@NotNull VersionInfo version, @NotNull LicenseState state,
                                     @NotNull LicenseServerAnswer answer, @NotNull NotificationCenter center) {
        log().info("Licence state of " + version.getFullVersion() + ": " + state);
    }

    private static void notify(@NotNull NotificationCenter center, @NotNull String id, @NotNull String text,
                               @NotNull String title, @NotNull NotificationSeverity severity) {
        new Notification(id, text, title, severity, null, true, center) {
        }.show();
    }
}
