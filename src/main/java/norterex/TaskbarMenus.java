package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskbarMenus {
    /** On the UI thread; the shell's task bar item gets the menu, or for null the program's. */
    @NotNull
    public static TaskbarMenu create(@NotNull WindowManager windowManager, @NotNull Image icon, @Nullable Shell shell,
                                     @NotNull TaskbarActions actions) {
        final TaskBar taskBar = Ui.getDisplay() != null ? Ui.getDisplay().getSystemTaskBar() : null;
        return new TaskbarMenu(taskBar != null ? taskBar.getItem(shell) : null);
    }
}
