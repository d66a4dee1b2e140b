package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/** The progress of a window's background task: for the file Logs' task, which comes with them; hidden until then. */
public final class TaskProgressView {
    public TaskProgressView(TaskManager manager, BackgroundTask task) {
    }

    public TaskProgressView getFactory() {
        return this;
    }

    public Object createObject(Composite parent) {
        final ProgressBar bar = new ProgressBar(parent, SWT.INDETERMINATE);
        bar.setVisible(false);
        return bar;
    }
}
