/*
 * Builds a notification whose text and "Enable" button label fall back to defaults when the caller
 * passes null. Performing it switches background fetching on in the fetch settings, then takes the
 * notice out of the center by its own id.
 */
package com.miratra.norterex;

import norterex.BackgroundFetchSettings;
import norterex.NotificationCenter;
import norterex.NotificationSeverity;

/** Start-up notice while background fetching is off; its action turns it on. */
final class BackgroundFetchNotification extends norterex.Notification
{
    private final NotificationCenter center;
    private final BackgroundFetchSettings fetchSettings;

    BackgroundFetchNotification(NorteRexMain owner, String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center, BackgroundFetchSettings fetchSettings)
    {
        super(id, text != null ? text : "Fetching in the background every 15 minutes shows new commits of your repositories' remotes without asking.",
            title, severity, actionLabel != null ? actionLabel : "Enable", dismissible, center);
        this.center = center;
        this.fetchSettings = fetchSettings;
    }

    @Override
    protected void perform()
    {
        fetchSettings.setEnabled(true);
        // Removed only after the setting is on, so the notice stays for as long as fetching
        // remains off.
        center.remove(getId());
    }
}
