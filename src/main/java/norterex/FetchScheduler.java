/*
 * Schedules a background fetch of the registered repositories and notifies the user when any of
 * them received new commits. A shared timer ticks one minute after start and then every fifteen
 * minutes. Each tick only hands the work to the task executor. The work reads the enabled setting,
 * fetches each repository with JGit and collects the directory names whose remote-tracking refs
 * moved. It then shows one notification naming them all.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jgit.api.Git;
import org.jetbrains.annotations.NotNull;

/**
 * Background fetch: while enabled (checked on each run), fetches every registered repository with
 * JGit every 15 minutes on the task executor and names those that received new commits.
 */
public final class FetchScheduler {
    private static final LogChannel LOG = LogChannels.get("norterex.backgroundFetch");


    public static void start(@NotNull RepositoryRegistry registry, @NotNull RepositoryStates states,
                             @NotNull BackgroundFetchSettings settings, @NotNull FetchState fetchState,
                             @NotNull NotificationPresenter presenter, @NotNull PerformanceMonitor performanceMonitor,
                             @NotNull Runnable showNotifications, @NotNull NotificationCenter center,
                             @NotNull TaskExecutor executor) {
        // The timer thread only queues the job, so a slow fetch does not hold the timer.
        CoreServices.timer().scheduleWithFixedDelay(() -> executor.execute(() -> {
            final List<String> updated = new ArrayList<>();
            // When disabled, the loop sees an empty list and no notification follows; the setting
            // is read on every tick, so a change takes effect at the next one.
            for (File root : settings.isEnabled() ? registry.getRepositories() : List.<File>of()) {
                try (Git git = Git.open(root)) {
                    // A non-empty list of tracking ref updates means at least one remote-tracking
                    // ref moved.
                    if (!git.fetch().call().getTrackingRefUpdates().isEmpty()) {
                        updated.add(root.getName());
                    }
                }
                catch (Exception ex) {
                    // A failing repository is logged and skipped, so the others are still fetched.
                    LOG.info("background fetch of " + root + " failed: " + ex);
                }
            }
            if (!updated.isEmpty()) {
                // Names are joined with commas: repositories app and lib give "New commits in app,
                // lib."
                new Notification("backgroundFetch.updated", "New commits in " + String.join(", ", updated) + ".",
                                 "Background fetch", NotificationSeverity.INFO, null, true, center) {}.show();
                presenter.show();
            }
        }), 1, 15, TimeUnit.MINUTES);
    }
}
