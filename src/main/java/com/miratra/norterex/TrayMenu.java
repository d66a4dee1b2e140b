/*
 * Puts an application icon into the system tray, hands clicks on it to the icon handler, and
 * attaches a pop-up menu whose Show entry brings the windows to front and whose Quit entry shuts
 * the UI down. Runtime exceptions from either entry go to the error handler instead of escaping
 * the SWT listener.
 */
package com.miratra.norterex;

import norterex.TrayIconHandler;
import norterex.Ui;
import norterex.UiErrorHandler;
import norterex.WindowManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;

/** The tray (menu bar) icon: a click shows the windows; its menu offers Show and Quit. */
final class TrayMenu
{
    /**
     * Receives runtime exceptions thrown by a menu entry's action.
     */
    private final UiErrorHandler errorHandler;
    /**
     * Handles selection events on the icon itself.
     */
    private final TrayIconHandler iconHandler;

    TrayMenu(NorteRexMain owner, AppContext context, UiErrorHandler errorHandler, TrayIconHandler iconHandler)
    {
        this.errorHandler = errorHandler;
        this.iconHandler = iconHandler;
    }

    /** Call on the UI thread; does nothing where the system has no tray. */
    void install(String name, WindowManager windowManager, Display display)
    {
        if (display.getSystemTray() == null)
        {
            return;
        }
        final TrayItem icon = new TrayItem(display.getSystemTray(), SWT.NONE);
        icon.setToolTipText(name);
        icon.setImage(AppImages.getAppIcon());
        icon.addListener(SWT.Selection, iconHandler);
        // The menu's parent is a new Shell on the display, as an SWT pop-up menu needs a shell;
        // the code never opens that shell.
        final Menu menu = new Menu(new Shell(display), SWT.POP_UP);
        // The entry text also picks the action, so a renamed Show entry must keep its "Show"
        // prefix or it will quit instead.
        for (String item : new String[] {"Show " + name, "Quit " + name})
        {
            final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(item);
            menuItem.addListener(SWT.Selection, event ->
            {
                try
                {
                    // Any text not starting with "Show" quits, e.g. "Quit " + name calls
                    // Ui.shutdown.
                    if (item.startsWith("Show")) windowManager.toFront(); else Ui.shutdown();
                }
                catch (RuntimeException ex)
                {
                    errorHandler.handle(ex);
                }
            });
        }
        // The pop-up stays hidden until a MenuDetect event on the icon, such as a right-click,
        // makes it visible.
        icon.addListener(SWT.MenuDetect, event -> menu.setVisible(true));
    }
}
