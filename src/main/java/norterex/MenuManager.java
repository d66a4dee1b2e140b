/*
 * Builds a bar with one Log cascade holding a push item per action, skipping the two primary ones.
 * Each item stores its Actions key as data. Every time the Log menu shows, that key looks up the
 * action again to refresh the enabled state. The bar is then set on the shell, and the
 * accelerators are updated after it.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Makes a window's menu bar from its actions. */
public final class MenuManager {
    public void install(Map<Actions, MenuAction> actions, AcceleratorSet accelerators, AbstractWindow window) {
        final Menu bar = new Menu(window.getShell(), SWT.BAR);
        final MenuItem log = new MenuItem(bar, SWT.CASCADE);
        log.setText("&Log");
        log.setMenu(new Menu(log));
        log.getMenu().addListener(SWT.Show, event -> {
            for (MenuItem item : log.getMenu().getItems()) {
                // Every item has data, because the loop below sets a key on each item it makes.
                item.setEnabled(actions.get((Actions) item.getData()).isEnabled());
            }
        });
        actions.forEach((key, action) -> {
            if (key == Actions.PRIMARY_ACTION || key == Actions.FILE_PRIMARY_ACTION) {
                return; // the graph's default actions, run by double-click or Enter
            }
            final MenuItem item = new MenuItem(log.getMenu(), SWT.PUSH);
            item.setText(action.getLabel());
            item.setData(key);
            item.addListener(SWT.Selection, event -> action.run());
        });
        window.getShell().setMenuBar(bar);
        accelerators.update();
    }
}
