package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Notification preferences: "notifications.hidden" lists the ids of notifications the user does
 * not want to see again.
 */
public final class NotificationSettings {
    private final SettingsData data;

    public NotificationSettings(@NotNull SettingsData data) {
        this.data = data;
    }

    public boolean isHidden(@NotNull String id) {
        return data.get("notifications.hidden") instanceof List<?> hidden && hidden.contains(id);
    }
}
