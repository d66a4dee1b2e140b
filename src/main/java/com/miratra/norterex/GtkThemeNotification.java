package com.miratra.norterex;

import norterex.NotificationCenter;
import norterex.NotificationSeverity;

/** Start-up notice on Linux: a GTK theme other than Adwaita or Ambiance is in use. */
final class GtkThemeNotification extends norterex.Notification
{
    GtkThemeNotification(NorteRexMain owner, String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center, String theme, String gtkVersion)
    {
        super(id, text != null ? text : "The GTK theme '" + theme + "' (GTK " + gtkVersion + ") has not been tested. If controls look wrong, start with GTK_THEME=Adwaita.",
            title, severity, actionLabel, dismissible, center);
    }
}
