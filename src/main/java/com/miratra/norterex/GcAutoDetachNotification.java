/*
 * Builds a notification whose text and button label fall back to defaults when null, and whose
 * action edits the user's global Git configuration. The config file is located from the Git
 * executable set in the application's Git settings, then loaded, given gc.autoDetach=false and
 * saved; only after that is the notice removed from the center.
 */
package com.miratra.norterex;

import norterex.GitConfigLocations;
import norterex.GitConfigs;
import norterex.LogChannel;
import norterex.NotificationCenter;
import norterex.NotificationSeverity;
import org.eclipse.jgit.storage.file.FileBasedConfig;

/**
 * Start-up notice for many repositories while gc.autoDetach is on: Git then collects garbage in
 * the background while this program reads the repository. Its action turns it off in the global
 * Git configuration.
 */
final class GcAutoDetachNotification extends norterex.Notification
{
    private final NotificationCenter center;
    private final SettingsStore settingsStore;
    private final LogChannel logger;

    GcAutoDetachNotification(NorteRexMain owner, String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center, SettingsStore settingsStore, LogChannel logger)
    {
        super(id, text != null ? text : "With gc.autoDetach on (Git's default), Git collects garbage in the background while repositories are "
                + "being read, which can fail when many repositories are used. Turning it off in the global Git configuration avoids that.",
            title, severity, actionLabel != null ? actionLabel : "Set gc.autoDetach=false", dismissible, center);
        this.center = center;
        this.settingsStore = settingsStore;
        this.logger = logger;
    }

    @Override
    protected void perform()
    {
        try
        {
            // The Git location is read at each run, so a location changed after start-up is the
            // one used.
            final FileBasedConfig config = GitConfigs.load(GitConfigLocations.getGlobalConfigFile(
                settingsStore.getAppSettings().getGitSettings().getGitLocation()));
            config.setBoolean("gc", null, "autoDetach", false);
            config.save();
            center.remove(getId());
        }
        catch (Exception ex)
        {
            // On any failure the notice stays in the center, so the user can try again; the error
            // goes only to the log.
            logger.error("cannot set gc.autoDetach", ex);
        }
    }
}
