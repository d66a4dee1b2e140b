/*
 * Runs git once for its version, then once per registered repository to check that git finds a git
 * directory there. The version is logged, and at most two warnings are raised: one if git cannot
 * run, which ends the check, and one listing every repository that failed. The repository list is
 * taken from the settings store when the task runs, not when it is built.
 */
package com.miratra.norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import norterex.LogChannel;
import norterex.NetworkStatus;
import norterex.Notification;
import norterex.NotificationCenter;
import norterex.NotificationSeverity;
import norterex.PasswordStore;
import norterex.ProcessRunner;
import norterex.ProductInfo;
import norterex.TaskExecutor;

/**
 * Checks in the background that the configured git runs and that git can read each registered
 * repository; what fails is reported as a notification.
 */
final class RepositoryCheckTask implements Runnable
{
    private final File gitLocation;
    private final NotificationCenter center;
    private final LogChannel logger;
    private final SettingsStore settingsStore;

    RepositoryCheckTask(NorteRexMain owner, File gitLocation, TaskExecutor executor,
        PasswordStore passwordStore, NotificationCenter center, LogChannel logger,
        NetworkStatus networkStatus, SettingsStore settingsStore)
    {
        this.gitLocation = gitLocation;
        this.center = center;
        this.logger = logger;
        this.settingsStore = settingsStore;
    }

    @Override
    public void run()
    {
        // A null result is treated as git not running, both in the log line and in the check
        // below.
        final String version = ProcessRunner.git(gitLocation, null, "--version");
        logger.info("git: " + (version != null ? version.trim() : "does not run"));
        if (version == null)
        {
            report("git.missing", "Git cannot be run", gitLocation + " could not be run. " + ProductInfo.getName() + " needs Git; check the Git location in the settings.");
            // Skipping the per-repository check here matters: with no working git every repository
            // would fail and the second warning would only repeat the first.
            return;
        }
        final List<String> unreadable = new ArrayList<>();
        for (File root : settingsStore.getRepositoryRegistry().getRepositories())
        {
            // A null result from rev-parse --git-dir for this root marks it as unreadable.
            if (ProcessRunner.git(gitLocation, root, "rev-parse", "--git-dir") == null)
            {
                unreadable.add(root.getPath());
            }
        }
        if (!unreadable.isEmpty())
        {
            // Paths are joined with ", ", e.g. /a and /b give "...(moved or deleted?): /a, /b.";
            // all failures share the one id.
            report("repositories.unreadable", "Repositories cannot be read", "Git cannot read these repositories (moved or deleted?): " + String.join(", ", unreadable) + ".");
        }
    }

    private void report(String id, String title, String text)
    {
        // Each report is a dismissible warning with no action label, built as an anonymous
        // Notification subclass and shown at once.
        new Notification(id, text, title, NotificationSeverity.WARNING, null, true, center) {}.show();
    }
}
