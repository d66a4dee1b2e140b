package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** The status bar of a Log window: the selection, and the repository's state or the load. */
public final class ToolbarModel {
    private final Label[] labels = new Label[2];

    public ToolbarModel(Object defaults, Shell shell) {
    }

    /** The text commits are filtered by: the bar has no filter field yet. */
    public String getFilterText() {
        return null;
    }

    public void setStatus(int slot, String text) {
        if (labels[slot] != null && !labels[slot].isDisposed()) {
            labels[slot].setText(text);
            labels[slot].getParent().layout();
        }
    }

    String getStatus(int slot) {
        return labels[slot].getText();
    }

    public Control createControl(TaskProgressView progress, Composite parent) {
        final Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(new GridLayout(2, false));
        for (int i = 0; i < 2; i++) {
            labels[i] = new Label(bar, SWT.NONE);
            labels[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, i == 0, false));
        }
        return bar;
    }
}
