package com.miratra.norterex;

import norterex.NotificationCenter;
import norterex.NotificationSeverity;

/** Start-up notice: credentials for GitHub are likely kept twice, for an SVN root and a hosting provider. */
final class GitHubCredentialsNotification extends norterex.Notification
{
    GitHubCredentialsNotification(NorteRexMain owner, String id, String text, String title,
        NotificationSeverity severity, String actionLabel, boolean dismissible,
        NotificationCenter center)
    {
        super(id, text != null ? text : "A remote SVN repository and a GitHub hosting provider are both configured. If the SVN repository is hosted on GitHub, keep its credentials in the hosting provider only.",
            title, severity, actionLabel, dismissible, center);
    }
}
