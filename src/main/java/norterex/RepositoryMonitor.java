/*
 * Connects the trigger watcher to the window manager, so each change the watcher reports reaches
 * repositoryChanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Refreshes the windows of a repository that a trigger file reports as changed. */
public final class RepositoryMonitor {
    /**
     * Only the trigger watcher and window manager are used; the other arguments are accepted but
     * not read.
     */
    public static void start(@NotNull RepositoryRegistry registry, @NotNull RepositoryStates states,
                             @NotNull BackgroundFetchSettings fetchSettings, @NotNull NotificationPresenter presenter,
                             @NotNull NotificationCenter center, @NotNull TriggerWatcher triggerWatcher,
                             @NotNull PerformanceMonitor performanceMonitor, @NotNull WindowManager windowManager,
                             @NotNull TaskExecutor executor) {
        triggerWatcher.addListener(windowManager::repositoryChanged);
    }
}
