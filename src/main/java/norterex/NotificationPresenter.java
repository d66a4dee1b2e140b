/*
 * Holds a NotificationService together with a fixed activate flag and error handler. A caller can
 * then show the notifications with show() alone, since both arguments are passed on unchanged on
 * every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Brings the notification center's notifications before the user, for background services. */
public final class NotificationPresenter {
    private final NotificationService service;
    private final boolean activate;
    private final UiErrorHandler errorHandler;

    public NotificationPresenter(@NotNull NotificationService service, boolean activate, @NotNull UiErrorHandler errorHandler) {
        this.service = service;
        this.activate = activate;
        this.errorHandler = errorHandler;
    }

    public void show() {
        service.show(activate, errorHandler);
    }
}
