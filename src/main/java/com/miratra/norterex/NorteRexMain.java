/*
 * Starts the desktop application and routes its command line either to a one-off action or to the
 * full SWT user interface. The base starter calls configureOptionParser to register options and
 * then handleCommandLine. handleCommandLine prepares the settings directory and properties
 * (prepareSettings also fills uiSettings), and resolveCwd sets workingDir, which later path
 * resolution reads. It then either returns early or builds a StartRequest for startApplication.
 * startApplication creates the display, splash and one serial executor. It queues
 * runMainApplication on that executor and runs the UI event loop on the calling thread.
 * runMainApplication takes the instance lock or forwards the request to a running instance, then
 * configures logging, libraries, settings, license, updates and the command server, and finally
 * opens the main window.
 */
package com.miratra.norterex;

import com.jcraft.jsch.JSch;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.swt.QOsxSwtExt;
import com.miratra.sc.application.ScApplicationStarterJnaHelper;
import com.trilead.ssh2.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.WindowCacheConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnectionFactory;
import org.tmatesoft.svn.util.Version;

import norterex.HgConfig;
import norterex.HgExtensions;
import norterex.ExtraCommandLineOptions;
import norterex.ProductInfo;
import norterex.UrlOpener;
import norterex.ExecutorUrlHandler;
import norterex.StartupFlags;
import norterex.GlobalServices;
import norterex.UpdateCheckSettings;
import norterex.UpdaterPaths;
import norterex.UpdateCheckTexts;
import norterex.UpdateCheckResult;
import norterex.UpdateCheckMode;
import norterex.LicenseCheckResult;
import norterex.LicenseStatus;
import norterex.Platform;
import norterex.SettingsProvider;
import norterex.ShutdownHooks;
import norterex.TextUtil;
import norterex.AppProperties;
import norterex.ErrorReporter;
import norterex.LogDetail;
import norterex.Versions;
import norterex.BuildMode;
import norterex.JavaRuntime;
import norterex.NativeLibraryPath;
import norterex.WelcomePageRequest;
import norterex.LogThreshold;
import norterex.LogChannel;
import norterex.LogChannels;
import norterex.StreamLogAppender;
import norterex.LogSetup;
import norterex.Ui;
import norterex.LogThresholds;
import norterex.CommandList;
import norterex.DialogCloseListener;
import norterex.UiErrorHandler;
import norterex.CoreServices;
import norterex.Dialogs;
import norterex.ExitDialog;
import norterex.MasterPasswordHint;
import norterex.ConnectionSettings;
import norterex.NotificationPresenter;
import norterex.ExitCommandHandler;
import norterex.RunningInstance;
import norterex.FetchCommandHandler;
import norterex.BlameCommandHandler;
import norterex.PullCommandHandler;
import norterex.LinkCommandHandler;
import norterex.ShowLogCommandHandler;
import norterex.InvestigateCommandHandler;
import norterex.CloneCommandHandler;
import norterex.MergeToolCommandHandler;
import norterex.SettingsCommandHandler;
import norterex.StartAction;
import norterex.VersionCommandHandler;
import norterex.OpenCommandHandler;
import norterex.GitCommandDefaults;
import norterex.DisplayHolder;
import norterex.WindowManager;
import norterex.HttpClientProvider;
import norterex.LockFile;
import norterex.EnvironmentDump;
import norterex.ShellEnvironmentException;
import norterex.FileOps;
import norterex.SplashProgress;
import norterex.SubProgress;
import norterex.InvalidLicenseException;
import norterex.YamlSettings;
import norterex.TaskExecutor;
import norterex.SerialTaskExecutor;
import norterex.Sleeper;
import norterex.VersionInfoHolder;
import norterex.LicenseServerAnswer;
import norterex.LicenseStateProvider;
import norterex.LicenseState;
import norterex.LicenseInfo;
import norterex.LicenseFileManager;
import norterex.LicenseSettings;
import norterex.LicenseVerifier;
import norterex.UiProperties;
import norterex.PasswordStore;
import norterex.NotificationCenter;
import norterex.NotificationCenters;
import norterex.NotificationSeverity;
import norterex.Updater;
import norterex.CommandServer;
import norterex.CommandServerFailure;
import norterex.TaskbarMenu;
import norterex.TaskbarMenus;
import norterex.UpdaterSetup;
import norterex.TriggerWatcher;
import norterex.SvnConnectionLog;
import norterex.SvnUserAgent;
import norterex.SvnGitAttributes;
import norterex.SvnCloneChecks;
import norterex.SvnCommitDefaults;
import norterex.LicenseUsageTracker;
import norterex.ExperimentalFeatures;
import norterex.RepositoryUrls;
import norterex.BackgroundFetchSettings;
import norterex.ThemeSettings;
import norterex.RepositoryRoot;
import norterex.SvnRepositoryRoot;
import norterex.FileWatcherStarter;
import norterex.FetchScheduler;
import norterex.PeriodicalRefresh;
import norterex.RepositoryMonitor;
import norterex.PerformanceMonitor;
import norterex.ImageRegistry;
import norterex.GuiCommand;
import norterex.ImageFactory;
import norterex.ApplicationLog;
import norterex.HgConfigException;
import norterex.DebugTools;
import norterex.LicenseCheck;
import norterex.VersionInfo;
import norterex.LicenseStore;
import norterex.NetworkStatus;
import norterex.TrayIconHandler;
import norterex.MainWindowOpener;
import norterex.RepositoryRegistry;
import norterex.HostingProvider;
import norterex.ColorValue;
import norterex.ShellEnvironment;
import norterex.GitConfigLocations;
import norterex.GitConfigs;
import norterex.DebugChecks;

/**
 * Overrides the ApplicationStarter hooks configureOptionParser, handleCommandLine and
 * initUiProperties. Helpers that are called unqualified and not defined here, such as
 * handleBaseOptions, createDisplay, prepareJna, addLogAppender and copyDefaultSettingsFile, are
 * inherited from that base class.
 */
public final class NorteRexMain extends com.miratra.sc.application.ApplicationStarter
{
    /**
     * Read once, when the class is initialised, from the property osx.registerUrlHandler, which
     * defaults to true. startApplication consults it only on macOS, so changing the property has
     * no effect on other platforms and needs a restart to take effect.
     */
    private static final boolean REGISTER_URL_HANDLER = new @QPropDescB(key = "osx.registerUrlHandler", def = true, desc = "Set to `false` to prevent registering the URL handler for git:\\/\\/-, github-mac:\\/\\/-, norterex:\\/\\/- and sourcetree:\\/\\/-URLs.") RegisterUrlHandlerProperty()
        .getValue();

    /**
     * Fixed in the constructor. It is the base for the ApplicationPaths built in
     * handleCommandLine, and importLegacySettings also uses it as the root of the legacy settings
     * directories.
     */
    private final File appDataDir;
    /**
     * Both handlers add their own options to the parser in configureOptionParser. They are
     * consulted in handleCommandLine only when none of the view options (open, log, blame,
     * investigate) was given.
     */
    private final CommandLineCommands commandHandler = new CommandLineCommands();
    private final ExtraCommandLineOptions optionsHandler = new ExtraCommandLineOptions();

    /**
     * The option specs are assigned in configureOptionParser and stay null until then.
     * handleCommandLine relies on the base starter having run configureOptionParser first, because
     * it passes these fields to OptionSet.has and valueOf.
     */
    private OptionSpec cwdOption;
    private OptionSpec openOption;
    private OptionSpec logOption;
    private OptionSpec anchorCommitOption;
    private OptionSpec blameOption;
    private OptionSpec investigateOption;
    private OptionSpecBuilder themeOption;

    /**
     * Set by resolveCwd from an absolute --cwd value, and null when the option is missing or
     * relative. resolveDirectory uses it as the fallback directory and resolvePath uses it as the
     * base for relative paths, so resolveCwd must run before either.
     */
    private File workingDir;
    /**
     * Assigned at the end of prepareSettings. startApplication passes it to initUiProperties and
     * AppContext, so prepareSettings must have run before any UI start.
     */
    private UiProperties uiSettings;
    /**
     * Package-visible and assigned in handleCommandLine from the PropertiesSetup, right after the
     * settings environment is built.
     */
    File vmOptionsFile;

    public NorteRexMain(String[] args)
    {
        // The identifier and raw arguments go to the base starter, which parses the arguments with
        // the parser set up in configureOptionParser.
        super("norterex", args);

        // Registers the product name and the contact strings before anything else runs, because
        // later dialogs, log lines and messages build their text from ProductInfo.getName().
        ProductInfo.init(
            "NorteRex",
            "NorteRex",
            "norterex@vendor.example",
            "sales@vendor.example",
            "ExampleVendor",
            "ExampleVendor"
        );

        // The default data directory is fixed once here. Both the settings environment and the
        // legacy import search are derived from it.
        this.appDataDir = com.miratra.sc.application.ApplicationPaths.getDefaultDataDirectory();
    }

    @Override
    protected void configureOptionParser(@NotNull OptionParser parser)
    {
        // The base options are registered first, so the local options below are added on top of
        // the same parser.
        super.configureOptionParser(parser);

        // --cwd requires a value of type File. resolveCwd later ignores it, with a warning, unless
        // the path is absolute.
        cwdOption = parser.accepts( "cwd",
            "relative paths are given relative to this absolute path")
            .withRequiredArg()
            .ofType(File.class);
        // The argument is optional. A bare --open makes resolveDirectory fall back to workingDir,
        // and the process exits if --cwd is missing too.
        openOption = parser.accepts( "open",
            "open the given repository in the GUI")
            .withOptionalArg()
            .describedAs("directory");
        logOption = parser.accepts( "log",
            "open the given repository in the log view")
            .withOptionalArg()
            .describedAs("directory");
        // The anchor commit is read once in handleCommandLine and carried in every StartRequest
        // built there, whatever action is chosen.
        anchorCommitOption = parser.accepts( "anchor-commit",
            "optional commit to open the log for")
            .withRequiredArg()
            .describedAs("commit");
        // The file value is passed on as the request path unchanged apart from path resolution.
        // Any trailing :line suffix stays part of the string for the receiving side to interpret.
        blameOption = parser.accepts( "blame",
            "open a blame for the given file (file may contain trailing :<linenumber>)")
            .withOptionalArg()
            .describedAs("file");
        investigateOption = parser.accepts( "investigate",
            "open a DeepGit view for the given file (file may contain trailing :<linenumber>)")
            .withOptionalArg()
            .describedAs("file");
        // A plain flag without an argument. handleCommandLine only checks whether it is present.
        themeOption = parser.accepts( "write-default-theme-file",
            "write the default theme file");

        // The command handler and the extra-options handler register their options after the local
        // ones. Their handle methods are tried later in this order: commands first, then extra
        // options.
        commandHandler.register(parser);
        optionsHandler.register(parser);
    }

    @Override
    protected void handleCommandLine(@NotNull OptionSet options)
    {
        checkJavaVersion("1.8");

        // The settings environment depends on the application version, so settings roots can
        // differ between versions while sharing appDataDir.
        final com.miratra.sc.application.ApplicationPaths env = com.miratra.sc.application.ApplicationPaths.create(
            VersionInfo.getInstance().getVersion(),
            appDataDir
        );

        final com.miratra.sc.application.PropertiesSetup propertiesSetup = new com.miratra.sc.application.PropertiesSetup(
            env,
            "norterex.properties",
            "norterex.vmoptions");

        vmOptionsFile = propertiesSetup.getVmOptionsFile();

        // The license store reads from the defaults root. prepareSettings then tells it the
        // settings directory before any legacy license is imported.
        final LicenseStore license = LicenseStore.create(
            env.getDefaultsRoot(),
            VersionInfo.getInstance());

        // The result is null when the settings directory already existed, FALSE when it was just
        // created and nothing was imported, and the import result otherwise. runMainApplication
        // uses it to default showSetupDialog and to decide whether to ask about automatic update
        // checks.
        final Boolean initialImport = prepareSettings(env, propertiesSetup, license);

        // Loads the logger properties, which is why it comes before the LogChannels lookups just
        // below.
        logStartupInfo(env);

        // The updater and the application log get their channels here, before the option branches,
        // so that one-off commands have them too.
        UpdaterSetup.init(
            VersionInfo.getInstance(), LogChannels.get( "norterex.update"),
            NorteRexUpdater.class.getName());
        ApplicationLog.set(LogChannels.get( "norterex.system"));

        VersionInfoHolder.set(VersionInfo.getInstance());

        // When the base starter recognises one of its own options, the options are completed and
        // the method returns without starting the UI.
        if (handleBaseOptions(options))
        {
            completeBaseOptions();
            return;
        }

        // Writes both default theme files into the settings root and returns without starting the
        // UI.
        if (options.has(themeOption))
        {
            writeThemeFile("norterex-light-theme.properties", new File(env.getSettingsRoot(), "own-light.theme"));
            writeThemeFile("norterex-dark-theme.properties", new File(env.getSettingsRoot(), "own-dark.theme"));
            return;
        }

        // Must come before the branches below, because resolveDirectory and resolvePath read
        // workingDir.
        resolveCwd(options);

        // jopt-simple returns null for an absent option, so the anchor commit is often null.
        String anchorCommit = (String) options.valueOf(anchorCommitOption);

        if (options.has(openOption))
        {
            // If --open has no value and no absolute --cwd was given, resolveDirectory prints a
            // message and exits the process.
            final File dir = resolveDirectory(openOption, options);
            startApplication(
                env,
                license,
                new StartRequest(
                    StartAction.project,
                    dir.getAbsolutePath(),
                    anchorCommit),
                initialImport);
        }
        else if (options.has(logOption))
        {
            final File dir;
            // Unlike the other branches, a bare --log does not fall back to workingDir. For
            // example, --log --cwd /r still yields a log request with a null path, which later
            // opens the main window in log mode without a directory.
            if (options.valueOf(logOption) != null)
            {
                dir = resolveDirectory(logOption, options);
            }
            else
            {
                dir = null;
            }

            startApplication(
                env,
                license,
                new StartRequest(
                    StartAction.log,
                    dir != null ? dir.getAbsolutePath() : null,
                    anchorCommit),
                initialImport);
        }
        else if (options.has(blameOption))
        {
            final File dir = resolveDirectory(blameOption, options);
            startApplication(
                env,
                license,
                new StartRequest(
                    StartAction.blame,
                    dir.getAbsolutePath(),
                    anchorCommit),
                initialImport);
        }
        else if (options.has(investigateOption))
        {
            final File dir = resolveDirectory(investigateOption, options);
            startApplication(
                env,
                license,
                new StartRequest(
                    StartAction.deepGit,
                    dir.getAbsolutePath(),
                    anchorCommit),
                initialImport);
        }
        else
        {
            // The provider is lazy, so a SettingsStore (with no license) is built only if a
            // command handler actually asks for settings.
            final SettingsProvider settingsProvider = () -> new SettingsStore(new HashSet<>(), env, null).getAppSettings();
            // A true result means the options were consumed as a command, and the process leaves
            // this method without starting the UI.
            if (commandHandler.handle(options, settingsProvider, workingDir))
            {
                return;
            }

            if (optionsHandler.handle(options, env, workingDir))
            {
                return;
            }

            // open the directory given on the command line, ignoring a literal %u on Linux
            final List<?> args = options.nonOptionArguments();
            String projectDir;
            // Only exactly one positional argument is used. With zero arguments, or with two or
            // more, the path is null and the default window opens.
            if (args.size() == 1)
            {
                final String arg = (String) args.get(0);
                if (Platform.isLinux() && ( "%u".equals( arg)))
                {
                    projectDir = null;
                }
                else if (RepositoryUrls.isUrl( arg))
                {
                    projectDir = arg;
                }
                else
                {
                    // A relative argument is joined to workingDir when that is set, and otherwise
                    // made absolute against the process directory. For example, repo with --cwd
                    // /home/u becomes /home/u/repo.
                    projectDir = resolvePath( arg).getAbsolutePath();
                }
            }
            else
            {
                projectDir = null;
            }

            startApplication(
                env,
                license,
                new StartRequest(
                    StartAction.project,
                    projectDir,
                    anchorCommit),
                initialImport);
        }
    }

    @Override
    protected void initUiProperties(UiProperties uiSettings, Display display)
    {
        // The base class sets its defaults first. The two calls below then adjust the result for
        // this application.
        super.initUiProperties(
            uiSettings,
            display);

        uiSettings.setDefaultColor("log.graph.background", ColorValue.DEFAULT);
        // Removes the alternating-row-background entry from the UI properties after the base
        // defaults were applied.
        uiSettings.remove( "log.graph.alternatingRowBackgrounds");
    }

    private void resolveCwd(OptionSet options)
    {
        File cwd = null;
        if (options.has(cwdOption))
        {
            File newCwd = (File) options.valueOf( cwdOption);
            if (newCwd.isAbsolute())
            {
                cwd = newCwd;
            }
            else
            {
                System.err.println(
                    "Warning: path '" + newCwd.getPath() + "' given as argument for option --cwd is not absolute - will be ignored");
            }
        }
        workingDir = cwd;
    }

    @NotNull
    private File resolveDirectory(@NotNull OptionSpec spec, OptionSet options)
    {
        String pathOption = (String) options.valueOf(spec);
        if (pathOption == null)
        {
            if (workingDir == null)
            {
                System.err.println( "expected directory after the " + spec.toString() + " command");
                System.exit(-1);
            }
            return workingDir;
        }
        else
        {
            return resolvePath(pathOption);
        }
    }

    @NotNull
    private File resolvePath(@NotNull String path)
    {
        File file = new File(path);
        if (!file.isAbsolute() && workingDir != null)
        {
            file = new File(workingDir, file.getPath());
        }
        return file;
    }

    private void startApplication(
        @NotNull com.miratra.sc.application.ApplicationPaths env,
        @NotNull LicenseStore license,
        @NotNull StartRequest startup,
        @Nullable Boolean initialImport)
    {
        final LogChannel logger;

        logger = LogChannels.get( "norterex.system");

        initApplication(
            env,
            logger);

        // The display is created first because ImageRegistry and initUiProperties both need it.
        final Display display = createDisplay(env, "norterex.handles", VersionInfo.getInstance().isDebug(), getClass());
        ImageRegistry.init(
            ImageFactory.create(display));
        initUiProperties(
            uiSettings,
            display);

        // On macOS, and only when the property is enabled, a handler for incoming URLs is
        // registered with the display.
        if (Platform.isMac() && REGISTER_URL_HANDLER)
        {
            logger.info("registering URL handler");

            // URLs that arrive later are not opened here. A URL accepted by RepositoryUrls.isUrl
            // is wrapped in a project StartRequest and sent through RunningInstance.sendRequest,
            // the same path a second launch uses. Any other received string is only logged.
            final String url = QOsxSwtExt.register(receivedUrl ->
            {
                LogChannels.get( "norterex.system").info("got URL: " + receivedUrl);

                if (RepositoryUrls.isUrl(receivedUrl))
                {
                    RunningInstance.sendRequest(new StartRequest(StartAction.project, receivedUrl, null), env);
                }
            }, display);
            // A non-null value returned by the registration that passes RepositoryUrls.isUrl
            // replaces the start path, while the original action and anchor commit are kept.
            if (url != null)
            {
                logger.info("got URL: " + url);

                if (RepositoryUrls.isUrl(url))
                {
                    startup = new StartRequest(startup.getAction(), url, startup.getAnchorCommit());
                }
            }
        }

        final SplashProgress progress = com.miratra.sc.application.Splash.show(
            AppImages.getSplashImage(),
            display,
            16);

        // One serial executor is shared by the whole run: the base starter, the URL opener, the
        // trigger watcher, the command server, the update check and the background services all
        // queue their tasks on it.
        final TaskExecutor serialExecutor = new SerialTaskExecutor();

        // The display holder is set before runMainApplication is queued, so tasks on the executor
        // can reach the display.
        DisplayHolder.set(display);
        registerExecutor(
            serialExecutor);

        MasterPasswordHint.set((
            "To reset or change the master password, use the\n" +
            "'Authentication' page in the " + ProductInfo.getName() + " preferences."));

        AppImages.init();

        // Only a runtime of at least 1.9 whose version string contains 9-internal is blocked. For
        // example, a version of 9-internal+xyz shows the exit dialog, while a plain 9 continues. A
        // null version also continues.
        if (JavaRuntime.isAtLeast( "1.9"))
        {
            final String version = JavaRuntime.getVersion();
            final boolean java9Dev = version != null && version.contains("9-internal");
            if (java9Dev)
            {
                final StringBuilder message;

                message = new StringBuilder();
                message.append(ProductInfo.getName());
                message.append(" ");
                message.append(VersionInfo.getInstance().getVersion());
                message.append(" is not supported on Java 9 preview builds.\n\n" +
                    "Please use Java 8 instead.");
                if (Platform.isLinux())
                {
                    message.append(" (refer to readme-linux.txt for details)");
                }

                message.append(".");

                final ExitDialog dialog = ExitDialog.create("sgApplicationUnsupportedJavaVersion", ProductInfo.getName(),
                    "Unsupported Java version has been detected!", message.toString(), true, Ui.getDefault().getErrorHandler());
                dialog.setButton("Exit");
                // Closing the dialog shuts the UI down, which ends runEventLoop, and the process
                // then exits with -1.
                dialog.setCloseListener((DialogCloseListener) i -> Ui.shutdown());

                Ui.runEventLoop();
                System.exit(-1);
                return;
            }
        }

        // Display initialisation comes only after the Java version check has passed.
        initDisplay(
            display,
            logger);

        // Opening a URL is routed through the serial executor, so it is ordered with the other
        // queued work.
        UrlOpener.setHandler(new ExecutorUrlHandler(
            serialExecutor));

        // A final copy is needed because startup may have been reassigned by the URL handler
        // above, and the lambda can only capture effectively final values.
        final StartRequest startupFinal = startup;
        // runMainApplication runs as a task on serialExecutor while this thread runs the event
        // loop, which is why it switches to the UI thread through Ui.syncExec and asyncExec. Any
        // exception it throws is reported, and a shutdown with exit code -1 is scheduled on the UI
        // thread.
        serialExecutor.execute(() ->
        {
            try
            {
                runMainApplication(
                    env,
                    license,
                    startupFinal,
                    display,
                    initialImport,
                    serialExecutor,
                    progress);
            }
            catch (Exception e)
            {
                ErrorReporter.report( e);
                Ui.asyncExec(() ->
                {
                    Ui.shutdown();
                    System.exit(-1);
                });
            }
        });
        // Blocks until Ui.shutdown is called. Normal termination then exits with 0.
        Ui.runEventLoop();

        System.exit(0);
    }

    private void runMainApplication(
        @NotNull com.miratra.sc.application.ApplicationPaths env,
        @NotNull LicenseStore license,
        StartRequest startup,
        @NotNull Display display,
        @Nullable Boolean initialImport,
        @NotNull TaskExecutor serialExecutor,
        SplashProgress progress) throws IOException
    {
        progress.setText("Trying to find a running instance...");

        // Only when the updater reports that an update was installed does checkElevation run. That
        // check itself acts only on Windows.
        final File oldUpdaterDir = Updater.getUpdaterDirectory();
        if (Updater.wasUpdateInstalled(oldUpdaterDir))
        {
            checkElevation();
        }

        // The first attempt is non-blocking. On non-release builds where exitRunningInstance is
        // true (the default), a failed attempt asks the running instance to exit, waits one second
        // and tries acquire again. Release builds skip this retry.
        final File lockFile = RunningInstance.getLockFile(env);
        final LockFile lock = new LockFile(lockFile);
        boolean lockOk = lock.tryAcquire(true, false);

        if (!lockOk && !BuildMode.isRelease() && AppProperties.getBoolean(
            "exitRunningInstance",
            true) )
        {
            RunningInstance.requestExit(env);

            Sleeper.sleep(1.0);

            // try again
            lockOk = lock.acquire(true);
        }

        progress.setProgress(1, 10);

        // Without the lock, the start request is forwarded to the running instance. If that
        // succeeds, this process exits with 0. If it fails, one more tryAcquire is made, and only
        // if that also fails is the already-running dialog shown, naming the lock file, followed
        // by exit -1.
        if (!lockOk)
        {
            progress.setText("Trying to connect to running instance...");
            if (RunningInstance.sendRequest(
                startup,
                env))
            {
                // successful
                Ui.shutdown();
                System.exit(0);
            }
            else
            {
                if (!lock.tryAcquire(true, true))
                {
                    Dialogs.showError(
                        "sgApplicationAlreadyRunning", ProductInfo.getName(),
                        "It seems that " + ProductInfo.getName() + " is already running.",
                        "Instead of running separate instances you can open multiple project windows in " + ProductInfo.getName() + ".\n\n" +
                            "If you are sure that no " + ProductInfo.getName() + " instance is running any more you should delete the lock file\n" +
                            lockFile.getAbsolutePath(),
                        false,
                        Ui.getDefault().getErrorHandler());

                    Ui.shutdown();
                    System.exit(-1);
                }
            }
        }

        final com.miratra.sc.application.BugReporter bugReporter;

        LogChannel startupLogger;
        startupLogger = LogChannels.get( "norterex.startup");

        progress.setText("Setting up JNA...");

        // JNA is prepared before logging is set up, so its messages go to the startup channel.
        prepareJna(
            env.getSettingsRoot(),
            startupLogger);

        ScApplicationStarterJnaHelper.setup(
            env,
            startupLogger);

        progress.setProgress(2, 10);

        progress.setText("Setting up logging...");

        // initLogging may throw FileNotFoundException. Like the IOException from
        // setupHgExtensions, it reaches the catch in startApplication, which reports it and exits
        // with -1.
        bugReporter = initLogging(
            env.getSettingsRoot(),
            serialExecutor);
        // These configuration steps all run before any settings or repositories are loaded, so the
        // libraries see their final options. The order is native library paths, JGit, Mercurial
        // extensions, Git SSH logging, SVN, SSL and core components.
        configureNativeLibraries(env);
        configureJGit();

        setupHgExtensions(env);
        configureGitSshLogging(env);
        configureSvn(env);
        configureSsl();
        initializeComponents();

        final UsageStatistics usageStatistics = UsageStatistics.create();

        progress.setProgress(3, 10);

        progress.setText("Loading settings...");

        // Collects the problems found while loading settings. Once the notification center exists,
        // reportSettingsErrors turns them into notifications.
        final HashSet settingsErrors = new HashSet<>();
        final SettingsStore settingsStore = new SettingsStore(settingsErrors, env, license);
        final AppSettings appSettings;
        appSettings = settingsStore.getAppSettings();

        GlobalServices.setAppSettings(appSettings);

        // The flag is only defaulted when it is unset, and becomes true only when initialImport is
        // TRUE. An existing settings directory (null) or a fresh directory without import (FALSE)
        // both give false.
        if (appSettings.getShowSetupDialog() == null)
        {
            appSettings.setShowSetupDialog(Boolean.TRUE.equals(initialImport));
        }

        // The theme is applied on the UI thread. A path is passed only when the theme is auto or a
        // theme file is enabled; otherwise apply receives null. For example, the light theme with
        // the theme file disabled passes null.
        Ui.syncExec(() ->
        {
            final ThemeSettings themeSettings = appSettings.getThemeSettings();

            final String theme = themeSettings.getTheme();
            final String themePath = resolveThemeFile(
                display,
                theme,
                "norterex-light-theme.properties",
                "norterex-dark-theme.properties",
                "norterex-dark-default-theme.properties");

            appSettings.getThemeManager().apply(
                display,
                !"auto".equals(theme) && !themeSettings.isThemeFileEnabled() ? null : themePath
            );
        });

        // Sets the user email first from Git and then from Mercurial. The Git command defaults are
        // published afterwards for later Git operations.
        initUserEmail(settingsStore, serialExecutor);
        GitCommandDefaults.set(appSettings.getGitSettings().getCommandDefaults());

        // The notification center is built from the stored notification settings. The checks that
        // follow only add notifications to it and never stop the start.
        final NotificationCenter toaster = NotificationCenters.create(settingsStore.getNotificationSettings());
        checkGtk(toaster);
        reportSettingsErrors(toaster, settingsErrors);
        checkObsoleteSystemProperties(toaster);

        progress.setProgress(5, 10);

        // The Git location is passed as a supplier, so the trigger handler reads the current
        // setting each time it runs rather than the value at startup.
        final File triggerWatchDir = env.getAppDirectory();
        // Files with the prefix norterex-trigger- in the application directory are watched and
        // handled on the serial executor.
        final TriggerWatcher triggerWatcher = TriggerWatcher.start(
            triggerWatchDir,
            ApplicationLog.get(),
            new TriggerHandler(
                toaster,
                () -> appSettings.getGitSettings().getGitLocation()),
            "norterex-trigger-",
            serialExecutor);

        progress.setText("Installing command server...");

        final CommandServer commandServer;
        // If the command server cannot start, the error is logged and reported, and the method
        // returns early. Nothing after this point is set up, including the license check and the
        // main window.
        try
        {
            commandServer = RunningInstance.startCommandServer(
                env,
                serialExecutor);
        }
        catch (IOException e)
        {
            startupLogger.logException(e);
            CommandServerFailure.report();

            return;
        }

        final LinkCommandHandler linkHandler = new LinkCommandHandler();
        // commandServer may be null, in which case no handlers are registered and the port later
        // becomes -1. The link and version handlers are added now; the handlers that need the
        // window services follow once AppContext exists.
        if (commandServer != null)
        {
            commandServer.addHandler(linkHandler);
            commandServer.addHandler( new VersionCommandHandler());
        }

        final UpdateCheckSettings updateCheckSettings = appSettings.getUpdateCheckSettings();
        final VersionInfo version;

        version = VersionInfo.getInstance();

        // The automatic-update question is asked only when settings were imported from a legacy
        // directory (initialImport is TRUE).
        final boolean setupDialog = Boolean.TRUE.equals( initialImport);
        if (setupDialog)
        {
            askForAutomaticUpdateCheck( appSettings);
        }

        checkToolSettings(
            settingsStore,
            toaster,
            serialExecutor);

        final File oldUpdaterLogDir = Updater.getLogDirectory( oldUpdaterDir);

        final File updaterLog = new File(
            env.getSettingsRoot(),
            "updater-log.txt");
        final Boolean offlineUpdate = Updater.readUpdateResult(
            updaterLog,
            oldUpdaterLogDir);

        // The licenseServerUrl property overrides the built-in license server address.
        final String licenseServerUrl = AppProperties.getString( "licenseServerUrl",
            "https://www.vendor.example/licenses?requestLicense&product=NorteRex");
        final LicenseVerifier licenseVerifier;
        licenseVerifier = new LicenseVerifier(
            licenseServerUrl,
            license,
            settingsStore.getAppSettings().getLicenseSettings(),
            settingsStore.getAppSettings().getLicenseServerSettings(),
            serialExecutor,
            new ConnectionSettings(settingsStore.getAppSettings().getProxySettings(), null),
            new LicenseUsageTracker(
                license, usageStatistics),
            version,
            new LicenseCheck(
                license, usageStatistics));

        final WelcomePageRequest welcomePage = new WelcomePageRequest();
        final LicenseCheckResult licenseCheckData;
        // May show license dialogs and exit the process when the license stays invalid. The
        // returned result carries the server check, the resulting state and whether a download is
        // needed.
        licenseCheckData = checkLicense(
            env,
            license,
            licenseVerifier,
            settingsStore,
            serialExecutor,
            welcomePage,
            usageStatistics);

        final LicenseInfo licenseCache = license.getLicenseInfo();
        usageStatistics.init(
            licenseCache,
            appSettings.getLicenseSettings(),
            appSettings.getGitSettings(),
            ((Boolean) licenseCheckData.getDownloadNeeded()).booleanValue());

        // Update checks are allowed only for non-commercial licenses or debug builds. They then
        // run when the beta-expiry flag is set, or when this version has not been checked yet and
        // the mode is automatic, since && binds tighter than ||. For example, a non-commercial
        // first start of a new version in automatic mode checks once and marks the version as
        // checked.
        final boolean mayCheckForUpdates =
            licenseCache.isNonCommercial() || version.isDebug();
        if (mayCheckForUpdates && ( version.getBetaExpired() != null || !updateCheckSettings.wasCheckedFor(version) && updateCheckSettings.getMode() == UpdateCheckMode.AUTOMATIC))
        {
            updateCheckSettings.setCheckedFor(version);
            settingsStore.getAppSettings().setUpdateCheckRequested(true);

            progress.setText("Checking for update...");
            checkForUpdates(
                env,
                license,
                serialExecutor,
                appSettings,
                commandServer,
                usageStatistics);
        }

        // A non-null beta-expiry flag shows the expiry dialog, which may end the process.
        checkBetaExpiry();

        // The four license and version checks run here, after the update check, using the state
        // returned by checkLicense.
        checkLicenseAndVersion(
            licenseCache,
            settingsStore,
            toaster,
            new LicenseStatus((LicenseServerAnswer) licenseCheckData.getCheck(), (LicenseState) licenseCheckData.getState()));

        // Loading is finished before watching starts, so file watching only begins once the
        // settings are complete.
        settingsStore.finishLoading();
        settingsStore.startWatching();

        // If the wizard returns false, the UI shuts down and the process exits with 0 before any
        // window opens.
        final boolean startApplication = StartupWizard.run(
            appSettings);
        if (!startApplication)
        {
            Ui.shutdown();
            System.exit(0);
        }

        final Map<String,String> shellEnvironment = new HashMap<>();
        // The shell environment is captured only on macOS when detect.env is true (the default).
        // Otherwise the map passed to AppContext stays empty.
        if (Platform.isMac() && AppProperties.getBoolean( "detect.env", true))
        {
            progress.setProgress(55, 100);
            progress.setText("Determining shell environment...");

            captureShellEnvironment(
                shellEnvironment,
                toaster,
                serialExecutor);
        }

        startupLogger.info(
            "License type is '" + LicenseSettings.getLicenseTypeName(appSettings.getLicenseSettings(), licenseCache) +
            "', Review=" + license.isReview());

        progress.setProgress(6, 10);

        // -1 marks that no command server is running. checkForUpdates uses the same convention.
        final int commandServerPort = commandServer != null ? commandServer.getPort() : -1;

        final AppContext appContext = new AppContext(
            env,
            license,
            licenseVerifier,
            (LicenseServerAnswer) licenseCheckData.getCheck(),
            uiSettings,
            settingsStore,
            toaster,
            commandServerPort,
            shellEnvironment,
            serialExecutor,
            triggerWatcher,
            usageStatistics,
            bugReporter,
            display);

        // Makes sure the stored command list contains AFTER_PULL directly after PULL before any
        // window reads it.
        ensureCommandOrder(settingsStore.getCommandSettings().getCommands());
        checkGitHubCredentials(settingsStore, toaster);

        checkUserConfig(
            settingsStore,
            toaster,
            startupLogger);

        checkBackgroundFetch(
            settingsStore,
            toaster);

        // The password store argument is null here. The repository checks still run whenever a Git
        // location is configured.
        scheduleRepositoryChecks(
            settingsStore,
            toaster,
            serialExecutor,
            appContext.getNetworkStatus(),
            null,
            startupLogger);

        // The hook disposes the AppContext when the process shuts down.
        ShutdownHooks.add(new DisposeHook( this, "NorteRex app dispose",
            appContext));

        progress.setText("Creating tray icon...");

        // The tray (macOS only) and the taskbar entry are created on the UI thread, and this task
        // waits for them to finish.
        Ui.syncExec(() ->
        {
            initTray(
                appContext,
                display);

            initTaskbar( appContext);
        });

        progress.setProgress(7, 10);

        // These handlers need the services of AppContext, so they are registered only now. The
        // link handler registered earlier receives its window service here. The merge-tool handler
        // exists only when experimental features are enabled.
        if (commandServer != null)
        {
            linkHandler.setWindowService( appContext.getWindowService());
            commandServer.addHandler( new OpenCommandHandler( appContext.getProjectService()));
            commandServer.addHandler( new ShowLogCommandHandler( appContext.getLogService()));
            commandServer.addHandler( new BlameCommandHandler( appContext.getLogService()));
            commandServer.addHandler( new InvestigateCommandHandler( appContext.getLogService()));

            if (ExperimentalFeatures.enabled)
            {
                commandServer.addHandler( new MergeToolCommandHandler(
                    appContext.getMainWindowService()));
            }

            commandServer.addHandler( new CloneCommandHandler(
                appContext.getMainWindowService(),
                serialExecutor));
            commandServer.addHandler(
                new FetchCommandHandler(
                    appContext.getMainWindowService(),
                    serialExecutor));
            commandServer.addHandler(
                new PullCommandHandler(
                    appContext.getMainWindowService(),
                    serialExecutor));
            commandServer.addHandler( new SettingsCommandHandler(
                appContext.getSettingsService()));

            commandServer.addHandler( new ExitCommandHandler());
        }

        // The callback opens the start location and starts the background services. If a pending
        // update is installed instead, runAfterUpdateCheck hands the callback to the updater and
        // does not run it here.
        runAfterUpdateCheck(
            appContext,
            () ->
            {
                final StartAction startLocationType = startup.getAction();
                final String destination = startup.getPath();

                final boolean showLog = startLocationType == StartAction.log;

                final boolean showOverviewDirectly;
                // Log, blame and investigate requests that have a path try perform first and fall
                // back to a plain open if perform returns false. All other requests, and those
                // without a path, open directly. For example, a bare --log gives open(null, true).
                showOverviewDirectly = (showLog || startLocationType == StartAction.blame || startLocationType == StartAction.deepGit) && destination != null;
                if (showOverviewDirectly)
                {
                    progress.setText("Performing command...");

                    if (!appContext.getMainWindowService().perform(
                        destination,
                        startup,
                        SubProgress.create(
                            progress,
                            0,
                            9,
                            10)))
                    {
                        appContext.getMainWindowService().open(destination, showLog);
                    }
                }
                else
                {
                    progress.setText("Showing main window...");

                    appContext.getMainWindowService().open(destination, showLog);
                }

                // On macOS the menu bar is installed asynchronously on the UI thread once the
                // window has been requested.
                if (Platform.isMac())
                {
                    Ui.asyncExec(() ->
                    {
                        new MacMenuInstaller( this, display, appContext).install();
                    });
                }

                // The welcome page is opened only when it was requested during the license dialog,
                // and only if the configured value contains ://, so an empty or plain value opens
                // nothing.
                if (welcomePage.isRequested())
                {
                    final String defaultUrl = "http://www.vendor.example/norterex/welcome";
                    String url = AppProperties.getString("setupFinishedUrl", defaultUrl);

                    if (url.contains("://"))
                    {
                        UrlOpener.open(url);
                    }
                }

                // One presenter is shared by the repository monitor and the fetch scheduler.
                NotificationPresenter notificationPresenter = new NotificationPresenter(
                    appContext.getNotificationService(),
                    true,
                    Ui.getDefault().getErrorHandler());

                PerformanceMonitor performanceMonitor = appContext.getPerformanceMonitor();
                RepositoryRegistry repositoryRegistry = settingsStore.getRepositoryRegistry();
                WindowManager windowManager = appContext.getWindowService().getWindowManager();
                // The background services start in this order: repository monitor, fetch
                // scheduler, file watchers, periodic refresh and tools checker. The monitor and
                // the fetch scheduler share the repository registry, the repository states and the
                // background-fetch settings.
                RepositoryMonitor.start(
                    repositoryRegistry,
                    settingsStore.getRepositoryStates(),
                    appSettings.getBackgroundFetchSettings(),
                    notificationPresenter,
                    toaster,
                    triggerWatcher,
                    performanceMonitor,
                    windowManager,
                    serialExecutor);
                FetchScheduler.start(
                    repositoryRegistry,
                    settingsStore.getRepositoryStates(),
                    appSettings.getBackgroundFetchSettings(),
                    settingsStore.getFetchState(),
                    notificationPresenter,
                    performanceMonitor,
                    () -> appContext.getNotificationService().show(
                        true,
                        Ui.getDefault().getErrorHandler()),
                    toaster,
                    serialExecutor);
                FileWatcherStarter.start(
                    repositoryRegistry,
                    windowManager);
                PeriodicalRefresh.start(
                    appContext.getRepositoryManager(),
                    repositoryRegistry);
                ToolsChecker.start(
                    appContext.getToolsService(),
                    appContext.getPreferenceService().getToolsSettings(),
                    performanceMonitor,
                    toaster,
                    windowManager,
                    serialExecutor);
            },
            initialImport,
            Ui.getDefault().getErrorHandler());
    }

    private void checkGtk( NotificationCenter toaster)
    {
        if (Platform.isLinux())
        {
            final String version = Ui.getGtkVersion();
            if (Versions.compare(version, "3.20") < 0)
            {
                toaster.add(
                    new GtkVersionNotification( this,
                        "linux.gtkversion-" + version,
                        null,
                        "Old GTK3 version detected.",
                        NotificationSeverity.INFO,
                        null,
                        true,
                        toaster,
                        version));
            }
            else
            {
                String theme = System.getenv("GTK_THEME");
                if (theme == null)
                {
                    theme = Ui.getGtkTheme();
                }

                if (!theme.startsWith("Adwaita") && !theme.startsWith("Ambiance"))
                {
                    toaster.add( new GtkThemeNotification( this,
                        "linux.theme",
                        null,
                        "Unsupported GTK theme detected.",
                        NotificationSeverity.INFO,
                        null,
                        true,
                        toaster,
                        theme,
                        version));
                }
            }
        }
    }

    private void captureShellEnvironment(
        Map<String, String> shellEnv,
        NotificationCenter toaster,
        TaskExecutor serialExecutor)
    {
        final LogChannel logger = ShellEnvironment.LOG;
        final ShellEnvironment shellEnvDetector = new ShellEnvironment(
            serialExecutor);
        try
        {
            final Map<String, String> env = shellEnvDetector.read();

            env.remove("_");
            env.remove("PWD");

            shellEnv.putAll(env);
        }
        catch (ShellEnvironmentException e)
        {
            logger.error( "failed to parse environment", e);

            toaster.add(
                new ShellEnvironmentNotification(
                    this,
                    "env.parse",
                    null,
                    "The shell environment could not be parsed.",
                    NotificationSeverity.ERROR,
                    null,
                    true,
                    toaster));

            return;
        }

        logger.info( "Detected shell environment:");
        EnvironmentDump.logEnvironmentVariables(
            logger,
            LogDetail.NORMAL);
    }

    private void checkGitHubCredentials(@NotNull SettingsStore settingsStore,
        @NotNull NotificationCenter toaster)
    {
        boolean svnRemote = false;
        for (final RepositoryRoot root : (List<RepositoryRoot>) settingsStore.getRootManager().getRoots())
        {
            if (!( root instanceof SvnRepositoryRoot))
            {
                continue;
            }
            final SvnRepositoryRoot svnRoot = (SvnRepositoryRoot) root;

            if ((svnRoot.getParentRoot() == null) && svnRoot.isRemote() && !svnRoot.isDisabled())
            {
                svnRemote = true;
                break;
            }
        }
        if (!svnRemote)
        {
            return;
        }

        boolean github = false;
        for (final HostingProvider host : settingsStore.getHostingSettings().getProviders())
        {
            if (host.getUrl().toLowerCase().contains( "github.com"))
            {
                github = true;
            }
        }
        if (!github)
        {
            return;
        }

        new GitHubCredentialsNotification(
            this,
            "github",
            null,
            "Redundant GitHub credentials.",
            NotificationSeverity.INFO,
            null,
            true,
            toaster).show();
    }

    private void checkUserConfig(@NotNull SettingsStore settingsStore,
        @NotNull NotificationCenter toaster,
        @NotNull LogChannel logger)
    {
        try
        {
            final FileBasedConfig userConfig =
                GitConfigs.load(
                    GitConfigLocations.getGlobalConfigFile(settingsStore.getAppSettings().getGitSettings().getGitLocation()));

            final int repositoryCount = AppSettings.countRepositories(settingsStore.getAppSettings());
            // gc.autoDetach counts as true when it is unset. For example, 11 repositories with no
            // gc setting show the notification, while 10 repositories never do.
            if (repositoryCount > 10 && userConfig.getBoolean(
                "gc",
                null,
                "autoDetach",
                true))
            {
                new GcAutoDetachNotification(
                    this,
                    "gc.autoDetach",
                    null,
                    "Possibly problematic Git GC configuration",
                    NotificationSeverity.INFO,
                    null,
                    true,
                    toaster,
                    settingsStore,
                    logger).show();
            }

            // Any svn-remote subsection in the global config is enough to show the notification.
            if (userConfig.getSubsections("svn-remote").size() > 0)
            {
                new SvnRemoteNotification(
                    this,
                    "userconfig.svn-remote",
                    null,
                    "Unexpected Git config items",
                    NotificationSeverity.INFO,
                    null,
                    true,
                    toaster).show();
            }
        }
        catch (IOException | ConfigInvalidException ex)
        {
            logger.error(
                "error loading user config",
                ex);
        }
    }

    private void checkBackgroundFetch(@NotNull SettingsStore settingsStore,
        @NotNull NotificationCenter toaster)
    {
        final BackgroundFetchSettings fetch;
        fetch = settingsStore.getAppSettings().getBackgroundFetchSettings();

        if (fetch.isEnabled())
        {
            return;
        }

        new BackgroundFetchNotification(
            NorteRexMain.this,
            "settings.backgroundFetchOpen",
            null,
            "Background fetching is not enabled",
            NotificationSeverity.INFO,
            null,
            true,
            toaster,
            fetch).show();
    }

    private void scheduleRepositoryChecks(
        @NotNull SettingsStore settingsStore,
        @NotNull NotificationCenter toaster,
        @NotNull TaskExecutor serialExecutor,
        @Nullable NetworkStatus networkController,
        @Nullable PasswordStore passwordManager,
        @NotNull LogChannel logger)
    {
        final File gitLocation = settingsStore.getAppSettings().getGitSettings().getGitLocation();
        if (gitLocation == null)
        {
            return;
        }
        serialExecutor.execute(
            new RepositoryCheckTask(
                this,
                gitLocation,
                serialExecutor,
                passwordManager,
                toaster,
                logger,
                networkController,
                settingsStore));
    }

    private void checkElevation()
    {
        final String elevationCheck = AppProperties.getKey("startup.elevationCheck");
        if (!Platform.isWindows() || !AppProperties.isEnabled( elevationCheck, true))
        {
            return;
        }

        final String systemRootString = System.getenv("SystemRoot");
        if (systemRootString == null)
        {
            Dialogs.showStartupError(
                "sgApplicationCouldNotDetermineSystemRoot",
                "Start Up",
                "Could not determine %SystemRoot% environment variable.",
                ProductInfo.getName() + " requires the system root to determine whether it's running elevated.",
                false,
                Ui.getDefault().getErrorHandler());

            System.exit(1);
        }

        final File systemRoot = new File(systemRootString);

        File tempFile;
        try
        {
            tempFile = FileOps.createTempFile(
                "norterex",
                "tmp",
                systemRoot);
        }
        catch ( IOException e)
        {
            // systemRoot is not accessible
            return;
        }

        // a file created in the system root is treated as a sign of running elevated
        if (tempFile.exists())
        {
            tempFile.delete();

            Dialogs.showStartupError(
                "sgApplicationStartedWithElevation",
                "Start Up",
                ProductInfo.getName() + " has been started with elevation.",
                ProductInfo.getName() + " has detected that it's running in elevated mode which is not expected, but may be the result of an upgrade. Please restart " +
                    ProductInfo.getName() + " manually.",
                false,
                Ui.getDefault().getErrorHandler());

            System.exit(1);
            return;
        }
    }

    @Nullable
    private Boolean prepareSettings(
        com.miratra.sc.application.ApplicationPaths env,
        com.miratra.sc.application.PropertiesSetup propertiesSetup,
        LicenseFileManager licenseFileManager)
    {
        final File settingsDirectory;

        settingsDirectory = env.getSettingsRoot();

        // The license manager learns the settings directory first, so both the legacy license
        // import and the default license copy below target it.
        licenseFileManager.setSettingsDirectory(settingsDirectory);

        Boolean initialImport = null;
        if (!settingsDirectory.isDirectory())
        {
            // If the directory cannot be created, a message is printed and the process exits with
            // -1.
            if (!settingsDirectory.mkdirs())
            {
                System.err.println( "Could not find/create directory \"" + settingsDirectory.getAbsolutePath() + "\"!");
                System.exit(-1);
            }
            else
            {
                initialImport = Boolean.FALSE;
            }

            copyDefaultSettingsFile( "accelerators.yml", env);
            copyDefaultSettingsFile( "bugtracker.yml", env);
            copyDefaultSettingsFile( "credentials.yml", env);
            copyDefaultSettingsFile( "hosting-providers.yml", env);
            copyDefaultSettingsFile( "preferences.yml", env);
            copyDefaultSettingsFile( "repositories.yml", env);
            copyDefaultSettingsFile( "repository-grouping.yml", env);
            copyDefaultSettingsFile( "tools.yml", env);
            copyDefaultSettingsFile( "ui-config.yml", env);
            copyDefaultSettingsFile( "ui-state.yml", env);

            copyDefaultSettingsFile( "norterex.properties", env);

            // The legacy import runs only when the environment allows it. It comes after the
            // default files have been copied and before the default license is copied.
            if (env.isImportAllowed())
            {
                initialImport = importLegacySettings(settingsDirectory, licenseFileManager);
            }

            copyDefaultSettingsFile( "license", env);
        }

        // Properties are loaded only after the default or imported properties file is in place.
        propertiesSetup.load();

        final String replaceList = AppProperties.getString( "startup.settingsToReplaceFromDefaults", null);
        // The list is split with TextUtil.split, and file names are compared in lowercase with
        // Locale.ROOT, so .YML also counts as YAML.
        if (replaceList != null)
        {
            final List<String> fileNames = TextUtil.split( replaceList, ", ", false);

            // If any listed YAML file is missing from the settings root, a fresh SettingsStore is
            // saved once. The break makes sure at most one save happens, however many files are
            // missing.
            for (final String fileName : fileNames)
            {
                if (( fileName.toLowerCase( Locale.ROOT)).endsWith( ".yml"))
                {
                    final File settingsFile = new File(
                        env.getSettingsRoot(),
                        fileName);
                    if (!settingsFile.isFile())
                    {
                        final SettingsStore settingsStore = new SettingsStore(new HashSet<>(), env, null);
                        settingsStore.save(false);

                        break;
                    }
                }
            }

            // Files that do not exist in the defaults root are skipped. YAML files are passed to
            // YamlSettings.replace with the default as source and the settings file as target. All
            // other files are copied with the overwrite flag set.
            for (final String fileName : fileNames)
            {
                final File src = new File(
                    env.getDefaultsRoot(),
                    fileName);
                if (!src.isFile())
                {
                    continue;
                }

                final File target = new File(
                    env.getSettingsRoot(),
                    fileName);

                if (( fileName.toLowerCase( Locale.ROOT)).endsWith( ".yml"))
                {
                    YamlSettings.replace(
                        src.toPath(),
                        target.toPath());
                }
                else
                {
                    copyFile(
                        src,
                        target,
                        true);
                }
            }
        }

        uiSettings = propertiesSetup.getUiProperties();
        // The SSH user defaults to the account name unless the properties set it.
        uiSettings.setDefault(
            "ssh.defaultUser",
            AppProperties.USER_NAME);

        return initialImport;
    }

    private void logStartupInfo( com.miratra.sc.application.ApplicationPaths env)
    {
        initLoggerProperties(
            env,
            "/norterex/logger.properties",
            null);

        final LogChannel logger = LogChannels.get( "norterex.system");
        logger.info(ProductInfo.getName() + " version " + VersionInfo.getInstance().getFullVersion());
        logger.info(ProductInfo.getName() + " running build " +
            VersionInfo.getInstance().getBuild());
        try
        {
            final int installedBuild = UpdaterPaths.readBuildInfo(
                UpdaterPaths.getInstallationDirectory()).getBuild();
            logger.info(ProductInfo.getName() +
                " installed build " + installedBuild);
        }
        catch (IOException ex)
        {
            logger.warn("Could not read installation build number", ex);
        }

        logger.info(
            "SVNKit version " + Version.getVersionString());

        logSystemInfo();

        logger.info(
            "application root: " + env.getApplicationRoot());
        logger.info(
            "defaults root   : " + env.getDefaultsRoot());
        logger.info(
            "settings root   : " + env.getSettingsRoot());
        logger.info(
            ".app directory  : " + env.getAppDirectory());
    }

    private com.miratra.sc.application.BugReporter initLogging(
        File settingsDirectory,
        TaskExecutor serialExecutor)
        throws FileNotFoundException
    {
        final ErrorLogListener errorListener = new ErrorLogListener(
            this,
            serialExecutor);

        final boolean errorReporting = AppSettings.errorReportingEnabled;
        GlobalServices.initLogging(
            settingsDirectory,
            errorReporting
                ? errorListener
                : null);

        final com.miratra.sc.application.BugReporter bugReporter = Ui.syncCall(() ->
        {
            final VersionInfo version = VersionInfo.getInstance();
            final int revision = version.getBuild();
            final String bugReportUrl = errorReporting
                ? AppProperties.getString(
                "bug.report.url",
                "https://www.vendor.example/api/bugreport/norterex")
                : null;
            final String crashReportUrl = errorReporting
                ? AppProperties.getString(
                "crash.report.url",
                "https://www.vendor.example/api/crashreport/norterex")
                : null;

            return com.miratra.sc.application.BugReporter.create(
                version.getProductId(),
                version.getFullVersion(),
                revision,
                LogChannels.getOutput(),
                bugReportUrl,
                crashReportUrl,
                serialExecutor,
                false);
        }, null);

        LogThresholds.setDefault(LogThreshold.DEFAULT);

        // Debug builds raise the two log channels to DEBUG through system properties.
        if (VersionInfo.getInstance().isDebug())
        {
            System.setProperty(
                "log4j.norterex.log.model",
                "DEBUG"
            );
            System.setProperty(
                "log4j.norterex.log.graph.builder",
                "DEBUG"
            );
        }

        logEnvironment(
            LogChannels.get(
                "norterex.system"));

        LogSetup.init();
        initTrileadLogging();
        initJschLogging();
        completeLoggingSetup();

        return bugReporter;
    }

    private void initJschLogging()
    {
        // Sends JSch log output through the JschLogger adapter into the application's logging.
        JSch.setLogger(new JschLogger(this));
    }

    private void initTrileadLogging()
    {
        // Enables Trilead logging and routes it through the TrileadLogger adapter.
        Logger.enabled = true;
        Logger.logger = new TrileadLogger(this);
    }

    private void configureNativeLibraries(final com.miratra.sc.application.ApplicationPaths env)
    {
        if (Platform.isMac())
        {
            return;
        }

        final File applicationRoot = env.getApplicationRoot();
        final NativeLibraryPath libraryPath = NativeLibraryPath.getInstance();
        libraryPath.add( applicationRoot);
        libraryPath.add( new File(
            applicationRoot,
            "lib"));
        libraryPath.add( new File(
            applicationRoot,
            "bin"));
        if (!BuildMode.isRelease())
        {
            libraryPath.add( new File(
                applicationRoot,
                "src/base/components/file/lib"));
        }
    }

    private LicenseCheckResult checkLicense(
        com.miratra.sc.application.ApplicationPaths env,
        LicenseStateProvider licenseManager,
        LicenseVerifier licenseVerifier,
        SettingsStore settingsStore,
        TaskExecutor serialExecutor,
        WelcomePageRequest welcomePage,
        UsageStatistics usageStatistics)
    {
        final AppSettings appSettings = settingsStore.getAppSettings();
        final LicenseSettings licenseSettings;
        licenseSettings = appSettings.getLicenseSettings();
        final VersionInfo version = VersionInfo.getInstance();
        final LicenseState state = determineLicenseState(
            licenseManager,
            licenseVerifier,
            licenseSettings);
        // A one-element array lets the license dialog report back whether a download is needed.
        final boolean[] downloadNeeded = {false};
        final boolean validVersion = licenseSettings.isValidFor(version);
        if (state == LicenseState.UPDATES_EXPIRED && validVersion)
        {
            final UpdatesExpiredDialog loop = new UpdatesExpiredDialog(
                this,
                licenseManager,
                usageStatistics,
                env,
                appSettings,
                version,
                licenseVerifier);

            if (!loop.open() || licenseManager.getState(
                licenseSettings,
                true).isInvalid())
            {
                Ui.shutdown();
                System.exit(1);
            }
        }
        else if (state.isInvalid())
        {
            // profesional is true on the first start or when the version is covered by the
            // license. It decides the license dialog mode and whether a welcome page may be
            // requested.
            final boolean profesional = licenseSettings.isFirstStart() || validVersion;

            final LicenseDialog loop = new LicenseDialog(
                this,
                licenseManager,
                usageStatistics,
                downloadNeeded,
                profesional,
                env,
                appSettings,
                settingsStore,
                serialExecutor,
                version,
                licenseVerifier,
                state);

            if (!loop.open() || licenseManager.getState(
                licenseSettings,
                true).isInvalid())
            {
                Ui.shutdown();
                System.exit(1);
            }

            // After a successful license dialog in profesional mode on a non-debug build, the
            // setup.showWelcomePage property (default true) decides whether runMainApplication
            // later opens the welcome page.
            if (profesional && !VersionInfo.getInstance().isDebug())
            {
                final boolean show = AppProperties.getBoolean(
                    "setup.showWelcomePage",
                    true);
                welcomePage.setRequested(show);
            }
        }

        final LicenseCheck licenseCheck =
            new LicenseCheck(
                licenseManager, usageStatistics);
        return new LicenseCheckResult(licenseCheck, licenseManager.getState(licenseSettings, true), downloadNeeded[0]);
    }

    @NotNull
    private LicenseState determineLicenseState(LicenseStateProvider licenseManager,
        LicenseVerifier licenseVerifier,
        LicenseSettings licenseSettings)
    {
        LicenseState state = licenseManager.getState(
            licenseSettings,
            true);

        if (state == LicenseState.VERIFICATION_OUTDATED || state == LicenseState.UNVERIFIED)
        {
            final byte[] signatureBytes;
            signatureBytes = licenseManager.getCachedResponse();
            if (signatureBytes != null)
            {
                final Object acceptedEnrichedCache = licenseVerifier.verify(signatureBytes, false);
                if (acceptedEnrichedCache == null)
                {
                    state = licenseManager.getState(
                        licenseSettings,
                        true);
                }
            }
        }
        return state;
    }

    private void checkLicenseAndVersion(LicenseInfo updateRequestData,
        SettingsStore settingsStore,
        NotificationCenter toaster,
        LicenseStatus licenseComponent)
    {
        final LicenseServerAnswer cachedServerAnswer = (LicenseServerAnswer) licenseComponent.getServerAnswer();
        final LicenseState state = (LicenseState) licenseComponent.getState();

        final LicenseSettings licenseSettings = settingsStore.getAppSettings().getLicenseSettings();
        if (updateRequestData.isNonCommercial() && settingsStore.getAppSettings().getUpdateCheckSettings().getMode() == UpdateCheckMode.UNDECIDED)
        {
            settingsStore.getAppSettings().getUpdateCheckSettings().setMode(UpdateCheckMode.AUTOMATIC);
        }

        checkLicenseSettings(updateRequestData, licenseSettings);
        checkServerAnswer(updateRequestData, cachedServerAnswer, toaster);
        checkExpiry(updateRequestData, licenseSettings, toaster);
        checkLicenseState(VersionInfo.getInstance(), state, cachedServerAnswer, toaster);
    }

    private void checkExpiry(LicenseInfo updateRequestData,
        LicenseSettings licenseSettings, NotificationCenter toaster)
    {
        if (!updateRequestData.isProfessional() && !LicenseSettings.hasLicense(licenseSettings, updateRequestData))
        {
            final VersionInfo version = VersionInfo.getInstance();
            if (version.isExpired(true))
            {
                showVersionExpiredDialog(
                        "Version Expired",
                        "This version of " + ProductInfo.getName() + " has expired for non-commercial use.",
                        "Please use the most recent version from [https://www.vendor.example vendor.example]." +
                        "\n\n" +
                        "Some reasons are explained in [https://www.vendor.example/blog/?p=4148 this blog article].",
                        true,
                        version.getDownloadUrl(),
                        false);
                return;
            }
            else
            {
                if (version.isExpired(false))
                {
                    new OutdatedVersionNotification(
                        this,
                        "too-old",
                        null,
                        "Please install the most recent version of " + ProductInfo.getName() + ".",
                        NotificationSeverity.WARNING,
                        null,
                        false,
                        toaster,
                        version).show();
                }
            }
        }
    }

    private void initTray(AppContext appContext,
        @NotNull Display display)
    {
        if (!Platform.isMac())
        {
            return;
        }

        final UiErrorHandler errorHandler = Ui.getDefault().getErrorHandler();
        final TrayIconHandler trayIcon = new TrayIconHandler(
            appContext.getTrayService(),
            errorHandler);
        new TrayMenu( this, appContext, errorHandler, trayIcon).install(
            ProductInfo.getName(),
            appContext.getWindowService().getWindowManager(),
            display);
    }

    private void initTaskbar(AppContext appContext)
    {
        final TaskbarMenu launcher;
        launcher = TaskbarMenus.create(
            appContext.getWindowService().getWindowManager(),
            AppImages.getAppIcon(),
            null,
            appContext.getTaskbarActions());
        launcher.setTitle(
            ProductInfo.getName() + " " + VersionInfo.getInstance().getVersion());
        launcher.setAction(
            () ->
            {
                MainWindowOpener.open( appContext.getMainWindowService(), null);
            });
    }

    private void checkBetaExpiry()
    {
        final Boolean betaExpired = VersionInfo.getInstance().getBetaExpired();
        if (betaExpired != null)
        {
            showVersionExpiredDialog(
                "Beta Version Expired",
                "This beta version expired.",
                "Please download and install a new one or a release version.",
                false,
                "https://www.vendor.example/norterex/preview",
                betaExpired);
        }
    }

    private void runAfterUpdateCheck(
        @NotNull AppContext appContext,
        @NotNull Runnable callback,
        @Nullable Boolean initialImport,
        @NotNull UiErrorHandler errorHandler)
    {
        final Updater updater;

        updater = new Updater(appContext.getUpdaterDirectory());

        final boolean updateDownloaded;

        updateDownloaded = updater.installPendingUpdate(
            appContext.getUpdaterSettings().getDownloadLocation(),
            callback,
            VersionInfo.getInstance(),
            appContext.getUpdateStatus().getPending(),
            errorHandler);

        if (updateDownloaded)
        {
            return;
        }

        appContext.setInitialImport(initialImport);

        callback.run();
    }

    private void showVersionExpiredDialog(
        final String disallowedTitle,
        final String disallowedMessage,
        final String disallowedDetail,
        boolean hasUpdateButton,
        String disallowedUrl,
        boolean isOptional)
    {
        final boolean[] updateDownloaded = new boolean[1];
        new VersionExpiredDialog( this, disallowedTitle, disallowedMessage, disallowedUrl, isOptional, disallowedDetail, updateDownloaded, hasUpdateButton)
            .show();

        if (!isOptional || !updateDownloaded[0])
        {
            Ui.shutdown();
            System.exit(-1);
        }
    }

    private void configureJGit()
    {
        final WindowCacheConfig config = new WindowCacheConfig();
        config.setStreamFileThreshold((int) Math.min(Integer.MAX_VALUE,
            new @QPropDescI(key = "core.jgit.streamFileThreshold", min = 50, max = 20000, def = 200, desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded directly into memory. This helps to avoid out-of-memory-errors, but on the other hand certain operations may become extremely slow. This value may be used to tune performance, but it should be chosen with care!", alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold") StreamFileThresholdProperty(
                this)
            .getValue() * 1024L * 1024));

        if (!BuildMode.isRelease())
        {
            // enable logging of opened pack files
            System.setProperty( "jgit.debugOpenPacks", "true");
        }

        // The cache config is installed only after the threshold and the debug property are set.
        // The rename limits that follow are read from their own properties.
        config.install();

        norterex.RenameLimits.setFileSizeLimit(
            new @QPropDescI(key = "core.jgit.similarityFileSizeLimit", def = 1000000, desc = "The detection of renamed files is by default disabled for very large files. Use this option to adjust when a file is considered 'large'. The value should be given in bytes.", alternates = "core.jgit.similarity-file-size-limit") SimilarityFileSizeLimitProperty(
                this)
            .getValue());

        norterex.RenameLimits.setMaxMatrixSize(
            new @QPropDescI(key = "core.jgit.rename.maxMatrixSize", def = 100000000, desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property.") RenameMatrixSizeProperty(
                this)
            .getValue());

        if (BuildMode.disallowReadPipe) FS.DETECTED.setGitSystemConfig(null); // no git run to find the system config
    }

    private void setupHgExtensions(final com.miratra.sc.application.ApplicationPaths env)
        throws IOException
    {
        final LogChannel startupLogger = LogChannels.get(
            "norterex.startup");
        // remove any previous extension directory
        final File mercurialExtensionDir = new File(
            env.getSettingsRoot(),
            "hgext");

        if (mercurialExtensionDir.exists())
        {
            startupLogger.info(
                "removing " + mercurialExtensionDir + " recursively");
            FileOps.deleteRecursively(mercurialExtensionDir);
        }

        // recreate the directory for Mercurial
        if (mercurialExtensionDir.mkdir())
        {
            startupLogger.info(
                "create " + mercurialExtensionDir);
            HgExtensions.install(mercurialExtensionDir);
        }
        else
        {
            throw new IOException("Could not create " + mercurialExtensionDir);
        }
    }

    private void initUserEmail(SettingsStore settingsStore,
        TaskExecutor serialExecutor)
    {
        final LogChannel startupLogger = LogChannels.get(
            "norterex.startup");

        try
        {
            final FileBasedConfig globalConfig;

            globalConfig = GitConfigs.load(
                GitConfigLocations.getGlobalConfigFile(settingsStore.getAppSettings().getGitSettings().getGitLocation()));
            final String email = globalConfig.getString(
                "user",
                null,
                "email");
            if (email != null)
            {
                ProductInfo.setUserEmail( email);
                return;
            }
        }
        catch (IOException | ConfigInvalidException ex)
        {
            startupLogger.error(
                "error loading user config",
                ex);
        }

        final File hgLocation = settingsStore.getAppSettings().getHgSettings().getHgLocation();
        if (hgLocation != null)
        {
            final HgConfig hgConfig = new HgConfig(
                hgLocation,
                serialExecutor);
            try
            {
                final String committer = hgConfig.load(null).getValue(
                    "ui",
                    "username");
                if (committer != null)
                {
                    final int smallerPos = committer.indexOf('<');
                    final int greaterPos = committer.indexOf('>');
                    if (smallerPos >= 0 && greaterPos >= 0 && committer.lastIndexOf('<') == smallerPos && committer.lastIndexOf('>') == greaterPos && smallerPos <= greaterPos)
                    {
                        final String email = TextUtil.trimToNull(
                            committer.substring(
                                smallerPos + 1, greaterPos));
                        if (email != null)
                        {
                            ProductInfo.setUserEmail( email);
                        }
                    }
                }
            }
            catch (HgConfigException ex)
            {
                startupLogger.error(
                    ex.getMessage(),
                    ex);
            }
        }
    }

    @SneakyThrows
    private void configureSvn(final com.miratra.sc.application.ApplicationPaths env)
    {
        final boolean dumpConnections;
        dumpConnections = AppProperties.getBoolean(
            "defaultConnectionLogging",
            AppProperties.getBoolean(
                "default-connection-logging",
                VersionInfo.getInstance().isDebug()));

        final LogChannel svnLogger = LogChannels.get(
            "norterex.svn");
        final PrintStream svnOutput;

        svnOutput = dumpConnections
            ? new PrintStream(new FileOutputStream(new File(
            env.getSettingsRoot(),
            "connection.log")))
            : null;
        SvnConnectionLog.install(
            new SvnLogAdapter(
                this,
                svnLogger),
            svnOutput);
        if (svnOutput != null)
        {
            addLogAppender(
                new StreamLogAppender(
                    svnOutput,
                    LogThreshold.DEFAULT));
            svnOutput.flush();
        }

        final String svnKitHttpMethods = AppProperties.get( "svnkit.http.methods");
        // The HTTP authentication methods are set as a system property only when the application
        // properties do not provide a value.
        if (svnKitHttpMethods == null)
        {
            System.setProperty(
                "svnkit.http.methods",
                "Basic,NTLM,Digest,Negotiate");
        }

        if (!AppProperties.getBoolean("debug.svn.skipCloneGeneratedFileCheck", false))
        {
            SvnCloneChecks.enable();
        }

        // The DAV repository factory is set up with the SvnConnectionFactory wrapper around
        // SVNKit's default HTTP connection factory.
        DAVRepositoryFactory.setup(
            new SvnConnectionFactory(
                this,
                IHTTPConnectionFactory.DEFAULT));

        // The threshold is read as an integer between 0 and Integer.MAX_VALUE, with a default of
        // 131072.
        SvnGitAttributes.setSizeThreshold(
            AppProperties.getInt(
                "svn.gitAttributesSizeThreshold", 0, Integer.MAX_VALUE, 131072));

        final String userAgentString;
        // The user agent is the product id followed by the build date in epoch milliseconds.
        userAgentString = VersionInfo.getInstance().getProductId() +
            "-" + VersionInfo.getInstance().getBuildDate().getTime();
        SvnUserAgent.set( userAgentString);

        SvnCommitDefaults.setMessage( AppProperties.getString( "svn.defaultCommitMessage", null));
    }

    private void configureSsl()
    {
        if (AppProperties.getBoolean( "http.ssl.noVerify", false))
        {
            com.miratra.sc.application.InsecureSsl.install();
        }
    }

    private void configureGitSshLogging(
        final com.miratra.sc.application.ApplicationPaths env)
        throws FileNotFoundException
    {
        final boolean dumpConnections;
        dumpConnections = AppProperties.getBoolean(
            "defaultConnectionLogging",
            false);

        final PrintStream gitSshOutput;

        gitSshOutput =
            dumpConnections
                ? new PrintStream(new FileOutputStream(new File(
                    env.getSettingsRoot(),
                    "git-ssh.log")))
                : null;
        com.miratra.dvcs.transport.ssh.SshDebugLog.setOutput(gitSshOutput);
        if (gitSshOutput != null)
        {
            addLogAppender(
                new StreamLogAppender(
                    gitSshOutput,
                    LogThreshold.DEFAULT));
            gitSshOutput.flush();
        }
    }

    private void initializeComponents()
    {
        BuildMode.init();

        CoreServices.initialize();

        if (VersionInfo.getInstance().isDebug()) {
            DebugChecks.enable();
            DebugTools.install();
        }
    }

    private boolean importLegacySettings(final File settingsDirectory, LicenseFileManager licenseManager)
    {
        File settingsRoot = appDataDir;

        File oldSettings = new File(settingsRoot, "18.2");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        if (Platform.isLinux())
        {
            settingsRoot = new File(AppProperties.USER_HOME, ".norterex");
        }

        oldSettings = new File(settingsRoot, "18.1");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "17.1");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "17");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "8.1");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "8");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "7.2");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "7.1");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "7");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "6.5");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "6");
        if (importSettingsFrom(oldSettings, settingsDirectory, true, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "5");
        // From this version downwards the old norterex.properties is not imported. Only the other
        // settings files and the license are carried over.
        if (importSettingsFrom(oldSettings, settingsDirectory, false, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "4.6");
        if (importSettingsFrom(oldSettings, settingsDirectory, false, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "4.5");
        if (importSettingsFrom(oldSettings, settingsDirectory, false, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "4");
        if (importSettingsFrom(oldSettings, settingsDirectory, false, licenseManager))
        {
            return true;
        }

        oldSettings = new File(settingsRoot, "3");
        if (importSettingsFrom(oldSettings, settingsDirectory, false, licenseManager))
        {
            return true;
        }

        return false;
    }

    private boolean importSettingsFrom(final File oldSettings, final File newSettings, boolean importProperties, LicenseFileManager licenseManager)
    {
        if (!oldSettings.isDirectory())
        {
            return false;
        }
        importSettingsFile(
            "passwords",
            oldSettings,
            newSettings);

        if (importProperties)
        {
            importSettingsFile(
                "norterex.properties",
                oldSettings,
                newSettings);
        }

        importSettingsFile(
            "my-words.dic",
            oldSettings,
            newSettings);

        importSettingsFile(
            "bugtracker-settings.xml",
            oldSettings,
            newSettings);
        // A file with this other spelling, if present in the old directory, is passed to
        // importFile with bugtracker-settings.xml in the new directory as its target.
        importFile(
            new File(
                oldSettings,
                "bucktracker-settings.xml"),
            new File(
                newSettings,
                "bugtracker-settings.xml"));
        importSettingsFile(
            "accelerators.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "confirmations.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "credentials.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "hostingProviders.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "notifications.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "projects.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "repositories.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "repository-cache.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "settings.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "tools.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "ui-config.xml",
            oldSettings,
            newSettings);
        importSettingsFile(
            "ui-settings.xml",
            oldSettings,
            newSettings);

        importLicense(
            oldSettings,
            licenseManager);

        return true;
    }

    private void importLicense(File oldSettings, LicenseFileManager licenseManager)
    {
        try
        {
            final File oldLicense = new File(
                oldSettings,
                "license");
            final LicenseFileManager oldManager = licenseManager;
            if (oldManager.isLicenseFile(oldLicense))
            {
                oldManager.installLicense( oldLicense);
            }
        }
        catch (InvalidLicenseException | IOException e)
        {
            // ignored, best effort copy only
            return;
        }
    }

    private void checkToolSettings(
        @NotNull SettingsStore settingsStore,
        @NotNull NotificationCenter toaster,
        @NotNull TaskExecutor serialExecutor)
    {
        settingsStore.getAppSettings().getToolSettings().check(
            ApplicationLog.get(),
            toaster,
            serialExecutor);
    }

    private static void askForAutomaticUpdateCheck(@NotNull AppSettings appSettings)
    {
        if (appSettings.getUpdateCheckSettings().getMode() != UpdateCheckMode.UNDECIDED)
        {
            return;
        }

        if (!StartupFlags.askForUpdateCheck)
        {
            return;
        }

        if (!Dialogs.confirm(
            "sgApplicationCheckForNewVersionsAutomatically",
            UpdateCheckTexts.getTitle(),
            "Do you want to check for new versions automatically?",
            "The automatic check for updates has been disabled in the Preferences, probably done with an older version.",
            "Enable",
            false,
            Ui.getDefault().getErrorHandler()) )
        {
            return;
        }

        appSettings.getUpdateCheckSettings().setMode(UpdateCheckMode.AUTOMATIC);
    }

    private static void checkForUpdates(
        @NotNull com.miratra.sc.application.ApplicationPaths env,
        @NotNull LicenseStore license,
        @NotNull TaskExecutor serialExecutor,
        @NotNull AppSettings appSettings,
        @Nullable CommandServer commandServer,
        @NotNull UsageStatistics usageStatistics)
    {
        final HttpClientProvider httpClientProvider = HttpClientProvider.DEFAULT;
        final UiErrorHandler errorHandler = Ui.getDefault().getErrorHandler();

        final boolean isValidLicense = license.getState(
            appSettings.getLicenseSettings(),
            true) == LicenseState.VALID;
        final boolean isNonCommercial = license.getLicenseInfo().isNonCommercial();
        if (!isValidLicense && !isNonCommercial)
        {
            return;
        }

        final LicenseInfo updateRequestData = license.getLicenseInfo();

        final UpdateCheckResult updateCheck = UpdateCheckResult.check(
            AppContext.createUpdateRequest(
                updateRequestData,
                appSettings,
                usageStatistics),
            httpClientProvider,
            AppContext.createUpdateEnvironment(
                env,
                commandServer != null ? commandServer.getPort() : -1,
                null),
            new UpdateHandler(
                updateRequestData,
                serialExecutor,
                errorHandler),
            serialExecutor,
            errorHandler);

        if (updateCheck != null)
        {
            new UpdateDialog(
                updateCheck).show();
        }
    }

    private static void logEnvironment(LogChannel logger)
    {
        EnvironmentDump.logSystemProperties(
            logger,
            LogDetail.NORMAL);
        logger.info("Environment variables:");
        EnvironmentDump.logEnvironmentVariables(logger, LogDetail.NORMAL);

        EnvironmentDump.logClassPath(
            NorteRexMain.class.getClassLoader(),
            logger,
            LogDetail.NORMAL);

        logger.info(
            "Max memory: " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + "m");
        logger.info(
            "Max processors: " + Runtime.getRuntime().availableProcessors());

        EnvironmentDump.logRuntimeInfo(
            logger,
            LogDetail.NORMAL);
    }

    private static void ensureCommandOrder(CommandList commands)
    {
        final int pullPos = commands.indexOf(GuiCommand.PULL);
        if (pullPos < 0)
        {
            return;
        }

        if (commands.indexOf(GuiCommand.AFTER_PULL) >= 0)
        {
            return;
        }

        commands.insert(
            pullPos + 1, GuiCommand.AFTER_PULL);
    }

    private static void checkObsoleteSystemProperties(final NotificationCenter toaster)
    {
        checkObsoleteSystemProperty(
            AppProperties.getKey(
                "core." + "push" + "." + "recurseSubmodules"),
            toaster);

        checkObsoleteSystemProperty(
            AppProperties.getKey(
                "core." + "push" + "." + "recurseSubmodulesCheck"),
            toaster);
    }

    private static void checkObsoleteSystemProperty(final String property,
        final NotificationCenter toaster)
    {
        if (AppProperties.get (property) == null)
        {
            return;
        }
        new ObsoletePropertyNotification(
            "obsolete-system-property-" + property,
            null,
            "System property '" + property +
                "' is not supported anymore.",
            NotificationSeverity.WARNING,
            null,
            true,
            toaster).show();
    }
}
