/*
 * Builds its SWT control inside the parent composite it is given.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface Panel {
    Control create(Composite parent);
}
