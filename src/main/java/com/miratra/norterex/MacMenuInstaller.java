package com.miratra.norterex;

import norterex.Ui;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** The macOS application menu: Preferences opens the settings, Quit ends the program. */
final class MacMenuInstaller
{
    private final Display display;
    private final AppContext context;

    MacMenuInstaller(NorteRexMain owner, Display display, AppContext context)
    {
        this.display = display;
        this.context = context;
    }

    /** Call on the UI thread; elsewhere than on macOS there is no such menu. */
    void install()
    {
        final Menu menu = display.getSystemMenu();
        if (menu == null)
        {
            return;
        }
        for (MenuItem item : menu.getItems())
        {
            if (item.getID() == SWT.ID_PREFERENCES)
            {
                item.addListener(SWT.Selection, event -> context.getSettingsService().show(null));
            }
            else if (item.getID() == SWT.ID_QUIT)
            {
                item.addListener(SWT.Selection, event -> Ui.shutdown());
            }
        }
    }
}
