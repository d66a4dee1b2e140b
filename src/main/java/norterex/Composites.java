/*
 * Makes a plain panel: a Composite under the parent with no style bits.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class Composites {
    public static Composite createPanel(Composite parent) {
        return new Composite(parent, SWT.NONE);
    }
}
