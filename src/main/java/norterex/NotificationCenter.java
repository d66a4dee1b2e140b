package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The notifications currently shown; listeners hear of every change. Used from several threads.
 */
public class NotificationCenter {
    private final NotificationSettings settings;
    private final List<Notification> notifications = new ArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    NotificationCenter(@NotNull NotificationSettings settings) {
        this.settings = settings;
    }

    /** Replaces a notification of the same id; one whose id the user has hidden is dropped. */
    public void add(@NotNull Notification notification) {
        if (settings.isHidden(notification.getId())) {
            return;
        }
        synchronized (notifications) {
            notifications.removeIf(n -> n.getId().equals(notification.getId()));
            notifications.add(notification);
        }
        listeners.forEach(Runnable::run);
    }

    public void remove(@NotNull String id) {
        synchronized (notifications) {
            notifications.removeIf(n -> n.getId().equals(id));
        }
        listeners.forEach(Runnable::run);
    }

    @NotNull
    public List<Notification> getNotifications() {
        synchronized (notifications) {
            return new ArrayList<>(notifications);
        }
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }
}
