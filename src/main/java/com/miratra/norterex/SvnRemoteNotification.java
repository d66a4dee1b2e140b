/*
 * Builds the start-up warning about svn-remote sections in the global Git configuration, passing
 * everything but the message straight to the Notification superclass.
 */
package com.miratra.norterex;

import norterex.NotificationCenter;
import norterex.NotificationSeverity;

/** Start-up notice: the global Git configuration has svn-remote sections. */
final class SvnRemoteNotification extends norterex.Notification
{
    SvnRemoteNotification(NorteRexMain owner, String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center)
    {
        // The default text applies only when no text is given; it says why these sections belong
        // in a repository's own configuration.
        super(id, text != null ? text : "The global Git configuration contains svn-remote sections. They belong in a repository's own configuration; globally they affect git-svn in every repository.",
            title, severity, actionLabel, dismissible, center);
    }
}
