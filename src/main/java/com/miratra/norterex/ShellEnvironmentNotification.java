/*
 * Builds the macOS start-up warning that the login shell's environment could not be read, passing
 * everything but the message straight to the Notification superclass.
 */
package com.miratra.norterex;

import norterex.NotificationCenter;
import norterex.NotificationSeverity;

/** Start-up notice on macOS: the login shell's environment could not be read. */
final class ShellEnvironmentNotification extends norterex.Notification
{
    ShellEnvironmentNotification(NorteRexMain owner, String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center)
    {
        // A null text selects the default message pointing to the log; any non-null text, even an
        // empty one, replaces it.
        super(id, text != null ? text : "The variables of your login shell could not be read, so Git and hooks started from here may miss settings such as PATH. The log has the details.",
            title, severity, actionLabel, dismissible, center);
    }
}
