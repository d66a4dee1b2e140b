/*
 * Owns a flat SWT toolbar on a window's shell. fill rebuilds its single button from an action map
 * and then lays out the parent again, so the new button gets its size.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/** The toolbar at the top of a window. */
public final class ToolBarContainer {
    private final ToolBar toolBar;

    private ToolBarContainer(Shell shell) {
        toolBar = new ToolBar(shell, SWT.FLAT);
    }

    public static ToolBarContainer create(Shell shell) {
        return new ToolBarContainer(shell);
    }

    public Control getControl() {
        return toolBar;
    }

    public void setMenu(Menu menu) {
        toolBar.setMenu(menu);
    }

    void fill(Map<Actions, MenuAction> actions) {
        // The old items are disposed first, so calling fill again replaces the button instead of
        // adding another.
        for (ToolItem item : toolBar.getItems()) {
            item.dispose();
        }
        // The map must contain TOOLBAR_MENU. If it is missing, action is null and the call to
        // getLabel fails.
        final MenuAction action = actions.get(Actions.TOOLBAR_MENU);
        final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(action.getLabel());
        item.addListener(SWT.Selection, event -> action.run());
        // Laying out the parent again recomputes the sizes after the items have changed.
        toolBar.getParent().layout();
    }
}
