package com.miratra.norterex;

import norterex.NotificationCenter;
import norterex.NotificationSeverity;

/** Start-up notice: a system property that is no longer supported is set. */
final class ObsoletePropertyNotification extends norterex.Notification
{
    ObsoletePropertyNotification(String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center)
    {
        super(id, text != null ? text : "It has no effect; remove it from norterex.properties or the command line.",
            title, severity, actionLabel, dismissible, center);
    }
}
