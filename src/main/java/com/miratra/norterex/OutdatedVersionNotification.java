/*
 * Builds the start-up warning that the running version is outdated, passing every argument except
 * the message straight to the Notification superclass.
 */
package com.miratra.norterex;

import norterex.NotificationCenter;
import norterex.NotificationSeverity;
import norterex.VersionInfo;

/** Start-up notice: this version is old enough that an update is due. */
final class OutdatedVersionNotification extends norterex.Notification
{
    OutdatedVersionNotification(NorteRexMain owner, String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center, VersionInfo version)
    {
        // With no text given, the message is built from the version's number and download URL, so
        // version must then be non-null; a given text is used as is and version is not read.
        super(id, text != null ? text : "Version " + version.getVersion() + " is outdated. The current version is available at " + version.getDownloadUrl() + ".",
            title, severity, actionLabel, dismissible, center);
    }
}
