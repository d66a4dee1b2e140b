/*
 * The constructor builds and opens the shell synchronously on the UI thread, so the shell and
 * label exist before any update. setText and close only queue work on the UI thread, so a caller
 * never blocks on the window.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** A small window with a task's progress text; without a UI it shows nothing. */
public final class ProgressDialog {
    private Shell shell;
    private Label label;

    ProgressDialog(String title) {
        Ui.syncExec(() -> {
            shell = new Shell(Ui.getDisplay(), SWT.TITLE);
            shell.setText(title);
            shell.setLayout(new FillLayout());
            label = new Label(shell, SWT.NONE);
            shell.setSize(450, 90);
            shell.open();
        });
    }

    public void setText(String text) {
        Ui.asyncExec(() -> {
            // close may dispose the shell, and with it the label, before a queued update runs; the
            // check keeps a late update from touching a disposed widget.
            if (!label.isDisposed()) {
                label.setText(text);
            }
        });
    }

    void close() {
        Ui.asyncExec(() -> shell.dispose());
    }
}
