package com.miratra.norterex;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.BugReporter;
import norterex.CommitMessageStore;
import norterex.GitCommands;
import norterex.GraphOptions;
import norterex.License;
import norterex.LicenseInfo;
import norterex.LicenseServerAnswer;
import norterex.LicenseStore;
import norterex.LicenseVerifier;
import norterex.LogPreferences;
import norterex.LogStateFactory;
import norterex.LogService;
import norterex.MainWindowService;
import norterex.MainWindows;
import norterex.NetworkStatus;
import norterex.NotificationCenter;
import norterex.NotificationService;
import norterex.PerformanceMonitor;
import norterex.PreferenceService;
import norterex.ProjectService;
import norterex.RepositoryDetailsCache;
import norterex.RepositoryManager;
import norterex.SettingsService;
import norterex.TaskExecutor;
import norterex.TaskRunner;
import norterex.TaskbarActions;
import norterex.ToolsService;
import norterex.TrayService;
import norterex.TriggerWatcher;
import norterex.UiProperties;
import norterex.UpdateEnvironment;
import norterex.UpdateRequest;
import norterex.UpdateStatus;
import norterex.Updater;
import norterex.UpdaterSettings;
import norterex.UrlOpener;
import norterex.VersionInfo;
import norterex.WindowManager;
import norterex.WindowService;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's services once start-up has passed the licence check: the main windows (which
 * also serve projects, log requests, notifications, the tray and the window manager), settings,
 * tools and updates. Disposing it saves what is unsaved.
 */
public final class AppContext
{
    private final SettingsStore settingsStore;
    private final UiProperties uiProperties;
    private final LicenseStore license;
    private final RepositoryDetailsCache detailsCache;
    private final MainWindows mainWindows;
    private final File preferencesFile;
    private final UpdaterSettings updaterSettings = new UpdaterSettings();
    // Neither has members yet: they come with the code that asks the network state or shows performance.
    private final NetworkStatus networkStatus = new NetworkStatus() { };
    private final PerformanceMonitor performanceMonitor = new PerformanceMonitor() { };
    private volatile Boolean initialImport;
    private final TaskRunner taskRunner;
    private final LogStateFactory stateFactory = new LogStateFactory();
    private final LogPreferences logPreferences = new LogPreferences();

    public AppContext(@NotNull ApplicationPaths paths, @NotNull LicenseStore license, @NotNull LicenseVerifier verifier,
        @NotNull LicenseServerAnswer serverAnswer, @NotNull UiProperties uiProperties, @NotNull SettingsStore settingsStore,
        @NotNull NotificationCenter center, int commandServerPort, @NotNull Map<String, String> shellEnvironment,
        @NotNull TaskExecutor executor, @NotNull TriggerWatcher triggerWatcher, @NotNull UsageStatistics statistics,
        @Nullable BugReporter bugReporter, @NotNull Display display)
    {
        this.settingsStore = settingsStore;
        this.uiProperties = uiProperties;
        this.license = license;
        preferencesFile = new File(paths.getSettingsRoot(), "preferences.yml");
        // A changed entry is written soon, on the executor, so the list survives a crash.
        detailsCache = RepositoryDetailsCache.create(paths.getSettingsRoot().toPath(),
            () -> executor.execute(this::saveDetails));
        mainWindows = new MainWindows(settingsStore.getRepositoryRegistry(), () -> settingsStore.save(true), detailsCache,
            center, executor, new CommitMessageStore(settingsStore.getRepositoryStates()), performanceMonitor);
        mainWindows.setAppContext(this);
        taskRunner = executor::execute;
    }

    private void saveDetails()
    {
        detailsCache.save(true);
    }

    /** The Log windows' palette. */
    @NotNull
    public LogStateFactory getStateFactory()
    {
        return stateFactory;
    }

    @NotNull
    public GraphOptions getGraphOptions()
    {
        return GraphOptions.create();
    }

    /** The windows of the application. */
    @NotNull
    public WindowManager getWindow()
    {
        return mainWindows;
    }

    @NotNull
    public LogPreferences getPreferences()
    {
        return logPreferences;
    }

    /** Runs background work in order (the start-up executor). */
    @NotNull
    public TaskRunner getTaskRunner()
    {
        return taskRunner;
    }

    /** The repositories known (registered) and open in windows. */
    @NotNull
    public RepositoryManager getRepositoryManager()
    {
        return mainWindows;
    }

    @NotNull
    public SettingsStore getSettings()
    {
        return settingsStore;
    }

    @NotNull
    public UiProperties getUiProperties()
    {
        return uiProperties;
    }

    @NotNull
    public NetworkStatus getNetworkStatus()
    {
        return networkStatus;
    }

    @NotNull
    public WindowService getWindowService()
    {
        return mainWindows;
    }

    @NotNull
    public ProjectService getProjectService()
    {
        return mainWindows;
    }

    @NotNull
    public LogService getLogService()
    {
        return mainWindows;
    }

    @NotNull
    public MainWindowService getMainWindowService()
    {
        return mainWindows;
    }

    /** There is no preferences dialog: the preferences file opens in the system's editor, and a change is read back. */
    @NotNull
    public SettingsService getSettingsService()
    {
        return page -> UrlOpener.open(preferencesFile.getPath());
    }

    @NotNull
    public NotificationService getNotificationService()
    {
        return mainWindows;
    }

    @NotNull
    public PerformanceMonitor getPerformanceMonitor()
    {
        return performanceMonitor;
    }

    /** The tools window and its members come later; the tools' settings are the preference service's. */
    @NotNull
    public ToolsService getToolsService()
    {
        return new ToolsService() { };
    }

    @NotNull
    public PreferenceService getPreferenceService()
    {
        return () -> settingsStore.getAppSettings().getToolSettings();
    }

    @NotNull
    public TrayService getTrayService()
    {
        return mainWindows;
    }

    /** The task bar menu has only its "open a main window" entry so far. */
    @NotNull
    public TaskbarActions getTaskbarActions()
    {
        return new TaskbarActions() { };
    }

    @NotNull
    public File getUpdaterDirectory()
    {
        return Updater.getUpdaterDirectory();
    }

    @NotNull
    public UpdaterSettings getUpdaterSettings()
    {
        return updaterSettings;
    }

    /** A download waiting in the download location, with the licence in the store when it is installed. */
    @NotNull
    public UpdateStatus getUpdateStatus()
    {
        return new UpdateStatus(updaterSettings.getDownloadLocation(),
            License.of(license, settingsStore.getAppSettings().getLicenseSettings()));
    }

    /** Whether this start imported legacy settings (null: the settings root existed before). */
    public void setInitialImport(@Nullable Boolean initialImport)
    {
        this.initialImport = initialImport;
    }

    /** Saves what is unsaved, and stops the running git commands, waiting up to 20 s; runs in a shutdown hook. */
    public void dispose()
    {
        final Future<?> stopped = GitCommands.stop("Exit", null);
        settingsStore.save(true);
        detailsCache.save(true);
        try
        {
            stopped.get(21, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            // the wait logs its timeout
        }
    }

    @NotNull
    public static UpdateRequest createUpdateRequest(@NotNull LicenseInfo licenseInfo, @NotNull AppSettings appSettings,
        @NotNull UsageStatistics statistics)
    {
        return new UpdateRequest(VersionInfo.getInstance());
    }

    @NotNull
    public static UpdateEnvironment createUpdateEnvironment(@NotNull ApplicationPaths paths, int commandServerPort,
        @Nullable Object unused)
    {
        return new UpdateEnvironment(new UpdaterSettings().getDownloadLocation());
    }
}
