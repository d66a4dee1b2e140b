/*
 * Base for top-level SWT windows. The constructor makes the shell and stores the window on it
 * under the given id. initialize() lays out the toolbar above the content and calls the remaining
 * hooks in a fixed order. It then wires dispose and close handling and opens the shell at 1150 by
 * 760. The constructor never calls initialize(), so a subclass calls it itself once its own fields
 * are ready for the hooks.
 */
package norterex;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * A top-level window, built by initialize() through the hooks (toolbar, content, actions, menu bar,
 * shellCreated) and opened; disposing() runs when it closes. Its shell holds it under its id.
 */
public abstract class AbstractWindow {
    private final Shell shell;

    protected AbstractWindow(Display display, String id) {
        shell = new Shell(display);
        // Shell.setData(key, value) stores the window as a named property, so code holding only
        // the shell can get the window back by this id.
        shell.setData(id, this);
    }

    public Shell getShell() {
        return shell;
    }

    public ErrorHandler getErrorHandler() {
        // Logging and the dialog both run later through Ui.asyncExec; the dialog is skipped when
        // the shell was disposed in the meantime.
        return error -> Ui.asyncExec(() -> {
            LogChannels.get("norterex.window").warn(String.valueOf(error), error);
            if (!shell.isDisposed()) {
                final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
                // Falls back to toString() for an exception built without a message.
                box.setMessage(Objects.toString(error.getMessage(), error.toString()));
                box.open();
            }
        });
    }

    public void setTitle(String title) {
        shell.setText(title);
    }

    protected void initialize() {
        shell.setLayout(new GridLayout());
        // The toolbar fills the width only; the content takes all remaining space.
        createToolBar(shell).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        createContent(shell).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createActions(shell);
        createMenuBar(shell);
        shellCreated(shell);
        shell.addListener(SWT.Dispose, event -> disposing());
        // Like the blame view, the last window closed ends the program.
        shell.addListener(SWT.Close, event -> {
            // Only other visible shells without a parent count, so dialogs and hidden shells do
            // not keep the program running; e.g. with one other window open, closing this one does
            // not shut down.
            if (Arrays.stream(shell.getDisplay().getShells()).noneMatch(other -> other != shell && other.getParent() == null && other.isVisible())) {
                Ui.shutdown();
            }
        });
        shell.setSize(1150, 760);
        shell.open();
    }

    protected abstract Control createToolBar(Shell shell);

    protected abstract Control createContent(Composite parent);

    protected abstract void createActions(Shell shell);

    protected abstract void createMenuBar(Shell shell);

    protected void shellCreated(Shell shell) {
    }

    protected void disposing() {
    }

    public abstract void storeLayout();

    public abstract void refresh(boolean reload, Collection paths, boolean force, File repository);
}
