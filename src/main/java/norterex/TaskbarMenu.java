package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The task bar (dock) item's menu: one entry, the title, runs the action. Linux has none. */
public final class TaskbarMenu {
    @Nullable
    private MenuItem item;
    /**
     * Starts as a no-op, so a click before setAction does nothing. The field is volatile, so an
     * action set from another thread is seen by the click listener.
     */
    private volatile Runnable action = () -> { };

    TaskbarMenu(@Nullable TaskItem taskItem) {
        if (taskItem != null) {
            // The pop-up menu needs a parent shell, so a new shell on the task item's display is
            // created for it and is never opened.
            final Menu menu = new Menu(new Shell(taskItem.getDisplay()), SWT.POP_UP);
            item = new MenuItem(menu, SWT.PUSH);
            // The field is read at click time, so later setAction calls take effect without
            // registering the listener again.
            item.addListener(SWT.Selection, event -> action.run());
            taskItem.setMenu(menu);
        }
    }

    public void setTitle(@NotNull String title) {
        // Without a task item there is no menu item, and the title is ignored.
        if (item != null) {
            item.setText(title);
        }
    }

    public void setAction(@NotNull Runnable action) {
        this.action = action;
    }
}
