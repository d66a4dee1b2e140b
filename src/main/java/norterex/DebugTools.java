/*
 * install queues the filter's registration on the UI thread. After that, the display-wide filter
 * sees every key press before the focused control does.
 */
package norterex;

import org.eclipse.swt.SWT;

/** Debug builds: Ctrl+Alt+Shift+T writes the stacks of all threads to the log. */
public final class DebugTools {
    public static void install() {
        Ui.asyncExec(() -> Ui.getDisplay().addFilter(SWT.KeyDown, event -> {
            // The modifiers must equal exactly Ctrl+Alt+Shift after MODIFIER_MASK, so an extra
            // modifier held down stops the dump.
            if (event.keyCode == 't' && (event.stateMask & SWT.MODIFIER_MASK) == (SWT.CTRL | SWT.ALT | SWT.SHIFT)) {
                final StringBuilder dump = new StringBuilder("thread dump:");
                Thread.getAllStackTraces().forEach((thread, stack) -> {
                    dump.append("\n\"").append(thread.getName()).append("\" ").append(thread.getState());
                    for (StackTraceElement element : stack) {
                        dump.append("\n    at ").append(element);
                    }
                });
                LogChannels.get("norterex.debug").info(dump.toString());
            }
        }));
    }
}
