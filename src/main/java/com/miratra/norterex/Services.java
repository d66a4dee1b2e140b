/*
 * Bundles what one Log window asks for. A few getters hand out objects this instance creates and
 * owns (commit store, command registry, task manager, menu manager, repository files), some
 * forward to the application context or the LogWindows object on every call, and the chained
 * getters return this same object. Callers can walk chains such as getApplication().getSettings()
 * and always land back here, while every getter typed Object returns null and must be checked.
 */
package com.miratra.norterex;

import java.io.File;

import norterex.CommandRegistry;
import norterex.CommitStore;
import norterex.FileChangeSource;
import norterex.GitRoot;
import norterex.GitSettings;
import norterex.LayoutSettings;
import norterex.LogWindows;
import norterex.MenuManager;
import norterex.RepositoryFiles;
import norterex.RepositoryInfo;
import norterex.RepositoryManager;
import norterex.SettingsRegistry;
import norterex.TaskManager;
import org.eclipse.swt.widgets.Display;

/**
 * The services of one Log window: the application's and its own (commit store, commands, tasks, its
 * repository's files). The chained getters (application, window manager, repository context, ...) are
 * these services. What is not offered yet (spell checking, avatars, key bindings, ...) is null.
 */
public final class Services
{
    /**
     * The repository manager and git settings are fetched through this context on each call.
     */
    private final AppContext app;
    /**
     * Also handed out as the repository, and asked on each call for the settings registry and
     * layout settings.
     */
    private final LogWindows windows;
    /**
     * Built once from the root passed to the constructor.
     */
    private final RepositoryFiles files;
    /**
     * These four are created with each Services instance, so every window has its own commit
     * store, command registry, task manager and menu manager.
     */
    private final CommitStore commitStore = new CommitStore();
    private final CommandRegistry commands = new CommandRegistry();
    private final TaskManager tasks = new TaskManager();
    private final MenuManager menus = new MenuManager();

    public Services(AppContext app, LogWindows windows, File root)
    {
        this.app = app;
        this.windows = windows;
        files = new RepositoryFiles(root);
    }

    public AppContext getAppContext()
    {
        return app;
    }

    /**
     * SWT returns the display of the calling thread, so a call from a non-UI thread gets null.
     */
    public Display getFrameContext()
    {
        return Display.getCurrent();
    }

    public CommitStore getCommitStore()
    {
        return commitStore;
    }

    public CommandRegistry getCommandRegistry()
    {
        return commands;
    }

    public Services getRepositoryContext()
    {
        return this;
    }

    public RepositoryFiles getFiles()
    {
        return files;
    }

    /**
     * The LogWindows object serves as the repository, so this and getRepositories return the same
     * object.
     */
    public norterex.Repository getRepository()
    {
        return windows;
    }

    public Services getApplication()
    {
        return this;
    }

    public Services getWindowManager()
    {
        return this;
    }

    public Services getToolbarFactory()
    {
        return this;
    }

    public Object getDefault()
    {
        return null;
    }

    public Services getSettings()
    {
        return this;
    }

    public Services getColumns()
    {
        return this;
    }

    public Object get(String key)
    {
        return null;
    }

    public TaskManager getTaskManager()
    {
        return tasks;
    }

    /**
     * The same task manager as getTaskManager: loaders and tasks share one instance.
     */
    public TaskManager getLoaderRegistry()
    {
        return tasks;
    }

    /**
     * Not cached: each call asks the LogWindows object.
     */
    public SettingsRegistry getSettingsRegistry()
    {
        return windows.getSettingsRegistry();
    }

    public RepositoryManager getRepositoryManager()
    {
        return app.getRepositoryManager();
    }

    public Services getUiContext()
    {
        return this;
    }

    public LayoutSettings getLayoutSettings()
    {
        return windows.getLayoutSettings();
    }

    public MenuManager getMenuManager()
    {
        return menus;
    }

    public LogWindows getRepositories()
    {
        return windows;
    }

    public Object getBranchSettings(GitRoot root)
    {
        return null;
    }

    public RepositoryInfo getRepositoryState(GitRoot root)
    {
        // Derived from the given root by RepositoryInfo.of on each call; nothing is stored here.
        return RepositoryInfo.of(root);
    }

    public Object createBranchesModel(FileChangeSource changes)
    {
        return null;
    }

    public Object getShellProvider()
    {
        return null;
    }

    public Object getPreferences()
    {
        return null;
    }

    public Object getFilterHistory()
    {
        return null;
    }

    public Object getFilterPresets()
    {
        return null;
    }

    public GitSettings getGitSettings()
    {
        // Walks from the application context through its settings on each call, so it reflects the
        // current git settings.
        return app.getSettings().getAppSettings().getGitSettings();
    }

    public Object getHighlighter()
    {
        return null;
    }

    public Object getSelectionSync()
    {
        return null;
    }

    public Object getSelectionBroadcaster()
    {
        return null;
    }

    public Object getAvatarCache()
    {
        return null;
    }

    public Object getIconProvider()
    {
        return null;
    }

    public Object getSpellChecker()
    {
        return null;
    }

    public Object getTextSettings()
    {
        return null;
    }

    public Object getCommitMessageHistory()
    {
        return null;
    }

    public Object getCommitTemplates()
    {
        return null;
    }

    public Object getKeyBindings()
    {
        return null;
    }

    public Object getFileHistoryCache()
    {
        return null;
    }

    public Object getPopupMenuFactory()
    {
        return null;
    }

    public Object getCompareFactory()
    {
        return null;
    }

    public Object getDiffSettings()
    {
        return null;
    }

    public Object getFileTypeRegistry()
    {
        return null;
    }
}
