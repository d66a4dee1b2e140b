package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** The status bar of a Log window: the selection, and the repository's state or the load. */
public final class ToolbarModel {
    private final Label[] labels = new Label[2];
    private final Shell shell;
    /** Kept apart from the field, for the loads that run off the UI thread. */
    private volatile String filterText;

    public ToolbarModel(Object defaults, Shell shell) {
        this.shell = shell;
    }

    /** The text commits are filtered by; null until one is typed. */
    public String getFilterText() {
        return filterText;
    }

    public void setStatus(int slot, String text) {
        if (labels[slot] != null && !labels[slot].isDisposed()) {
            labels[slot].setText(text);
            labels[slot].getParent().layout();
        }
    }

    public Control createControl(TaskProgressView progress, Composite parent) {
        final Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(new GridLayout(3, false));
        final Text filter = new Text(bar, SWT.SEARCH | SWT.ICON_CANCEL);
        filter.setMessage("Filter commits");
        filter.setLayoutData(new GridData(200, SWT.DEFAULT));
        // The Log reloads with the filter once typing pauses, if it is still open then.
        final Runnable reload = () -> {
            if (!shell.isDisposed()) {
                ((GitLogView) shell.getData("log")).refresh(true, Set.of(RefreshItem.ALL), true, null);
            }
        };
        filter.addListener(SWT.Modify, event -> {
            filterText = filter.getText();
            shell.getDisplay().timerExec(400, reload);
        });
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new Label(bar, SWT.NONE);
            labels[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, i == 0, false));
        }
        return bar;
    }
}
