/*
 * Builds a one-item pop-up menu for the action under key.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public final class Menus {
    public static Menu create(Actions key, Map<Actions, MenuAction> actions, Shell shell) {
        final Menu menu = new Menu(shell, SWT.POP_UP);
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(actions.get(key).getLabel());
        // The label is read once, but the map is read again on each click, so whatever action is
        // under key at that moment runs.
        item.addListener(SWT.Selection, event -> actions.get(key).run());
        return menu;
    }
}
