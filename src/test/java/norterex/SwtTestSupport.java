/*
 * Helpers for the SWT tests: pump runs the display's event loop on the calling thread until a
 * condition holds, failing after 20 seconds, and controls lists all the controls below a
 * composite.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the UI tests share: running the event loop until a condition holds, and a window's controls. */
final class SwtTestSupport {
    private SwtTestSupport() {
    }

    static void pump(Display display, BooleanSupplier done) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                // When no event is waiting, a 50 ms empty timer is set so that sleep wakes up and
                // the condition is checked again even if no event ever comes.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Depth-first, each parent before its children; the parent passed in is not in the list.
     */
    static List<Control> controls(Composite parent) {
        final List<Control> all = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            all.add(child);
            if (child instanceof Composite composite) {
                all.addAll(controls(composite));
            }
        }
        return all;
    }
}
