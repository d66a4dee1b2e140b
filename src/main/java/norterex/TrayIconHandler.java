/*
 * Turns any event on the tray icon into a request to show the program's windows. A runtime failure
 * is passed to the UI error handler instead of escaping the SWT listener.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/** A click on the tray icon shows the program's windows. */
public final class TrayIconHandler implements Listener {
    private final TrayService trayService;
    private final UiErrorHandler errorHandler;

    public TrayIconHandler(@NotNull TrayService trayService, @NotNull UiErrorHandler errorHandler) {
        this.trayService = trayService;
        this.errorHandler = errorHandler;
    }

    @Override
    public void handleEvent(Event event) {
        try {
            trayService.showWindows();
        }
        catch (RuntimeException ex) {
            errorHandler.handle(ex);
        }
    }
}
