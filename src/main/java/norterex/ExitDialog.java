/*
 * Builds and opens a non-blocking shell holding a wrapped message label and one push button. It
 * wraps them so that callers can relabel the button and hear when the shell goes away. create
 * returns right after opening, so the close listener is set afterwards and the caller keeps the
 * event loop running.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message that ends the program: shown at once without waiting (the caller then runs the event
 * loop); its one button or closing the window tells the close listener. On the UI thread.
 */
public final class ExitDialog {
    private final Shell shell;
    private final Button button;
    /**
     * A no-op until setCloseListener replaces it, so a disposal before then reports to nobody.
     */
    private DialogCloseListener listener = index -> { };

    private ExitDialog(Shell shell, Button button) {
        this.shell = shell;
        this.button = button;
        // The button only closes the shell; reporting happens on disposal.
        button.addListener(SWT.Selection, event -> shell.close());
        // Dispose follows both the button and the window's close box, and both report index 0.
        shell.addListener(SWT.Dispose, event -> listener.closed(0));
    }

    @NotNull
    public static ExitDialog create(@NotNull String id, @NotNull String title, @NotNull String message,
                                    @Nullable String detail, boolean error, @NotNull UiErrorHandler errorHandler) {
        // DIALOG_TRIM gives a title bar and close box.
        final Shell shell = new Shell(Ui.getDisplay(), SWT.DIALOG_TRIM);
        shell.setText(title);
        shell.setLayout(new GridLayout());
        new Label(shell, SWT.WRAP).setText(detail != null ? message + "\n\n" + detail : message);
        final Button button = new Button(shell, SWT.PUSH);
        button.setText("OK");
        button.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        // Packing before open sizes the shell to the label and button.
        shell.pack();
        shell.open();
        return new ExitDialog(shell, button);
    }

    public void setButton(@NotNull String text) {
        button.setText(text);
        // Lays out all descendants again, so the button is resized to fit the new label.
        shell.layout(true, true);
    }

    public void setCloseListener(@NotNull DialogCloseListener closeListener) {
        listener = closeListener;
    }
}
