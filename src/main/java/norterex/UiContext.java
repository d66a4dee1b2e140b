package norterex;

import org.eclipse.swt.widgets.Shell;

/** The window a view is opened from. */
public interface UiContext {
    Shell getShell();
}
