package norterex;

import org.jetbrains.annotations.NotNull;

/** Shows the notification center's notifications to the user. */
public interface NotificationService {
    /** @param activate bring the notifications to the front */
    void show(boolean activate, @NotNull UiErrorHandler errorHandler);
}
