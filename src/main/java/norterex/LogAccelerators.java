/*
 * On each update, sets the keys of the first menu of the Log window's menu bar: F5 for the
 * TOOLBAR_MENU item, MOD1+W for the CLOSE item, and none for any other item.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;

/** The keys of the Log window's menu bar: F5 refreshes, Ctrl+W closes. */
public final class LogAccelerators implements AcceleratorSet {
    private final GitLogView view;

    public LogAccelerators(GitLogView view, Object keyBindings) {
        this.view = view;
    }

    @Override
    public void update() {
        // With no menu bar the loop runs over an empty array and sets nothing.
        for (MenuItem item : view.getShell().getMenuBar() != null ? view.getShell().getMenuBar().getItem(0).getMenu().getItems()
            : new MenuItem[0]) {
            item.setAccelerator(item.getData() == Actions.TOOLBAR_MENU ? SWT.F5 : item.getData() == Actions.CLOSE ? SWT.MOD1 | 'W' : 0);
        }
    }
}
