/*
 * Notification that puts the detected GTK version into its default text; a non-null text from the
 * caller replaces that default entirely, and the class adds no action of its own.
 */
package com.miratra.norterex;

import norterex.NotificationCenter;
import norterex.NotificationSeverity;

/** Start-up notice on Linux: the GTK found is older than 3.20. */
final class GtkVersionNotification extends norterex.Notification
{
    GtkVersionNotification(NorteRexMain owner, String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center, String gtkVersion)
    {
        super(id, text != null ? text : "GTK " + gtkVersion + " is older than 3.20; some controls may look or behave wrongly. Please update GTK 3.",
            title, severity, actionLabel, dismissible, center);
    }
}
