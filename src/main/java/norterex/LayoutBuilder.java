/*
 * Sets a two-column GridLayout with columns of unequal width on a parent and hands out GridData
 * for its cells. Margin and spacing changes go to the layout that is already installed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** A two-column grid: a control filling both columns, then a leading and a trailing one. */
public final class LayoutBuilder {
    private final GridLayout layout = new GridLayout(2, false);

    public static LayoutBuilder create(Composite parent) {
        final LayoutBuilder builder = new LayoutBuilder();
        // The parent holds this same layout object, so noMargins and compact still take effect
        // after create.
        parent.setLayout(builder.layout);
        return builder;
    }

    public void noMargins() {
        layout.marginWidth = layout.marginHeight = 0;
    }

    public void compact() {
        layout.verticalSpacing = 0;
    }

    public GridData fill() {
        // Spans both columns and takes spare space in both directions.
        return new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    }

    public GridData leading() {
        return new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    }

    public GridData trailing() {
        return new GridData(SWT.FILL, SWT.CENTER, true, false);
    }

    /**
     * Overwrites any horizontal indent already in data before attaching it.
     */
    public void add(Control control, GridData data, int indent, boolean... flags) {
        data.horizontalIndent = indent;
        control.setLayoutData(data);
    }
}
