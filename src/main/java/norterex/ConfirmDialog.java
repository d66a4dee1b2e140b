package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user to confirm, on the UI thread, and blocks the caller until answered. Without a UI
 * the answer is cancel.
 */
public class ConfirmDialog {
    private final String title;
    private final String text;
    private final String confirmLabel;
    private final int icon;

    public ConfirmDialog(String id, String title, String message, String detail, String confirmLabel, boolean warning,
                         ErrorHandler handler) {
        this(DialogType.QUESTION, id, title, message, detail, confirmLabel, warning ? SWT.ICON_WARNING : SWT.ICON_QUESTION,
             warning, handler);
    }

    public ConfirmDialog(DialogType type, String id, String title, String message, String detail, String confirmLabel,
                         int icon, boolean warning, ErrorHandler handler) {
        this.title = title;
        this.text = message + "\n\n" + detail;
        this.confirmLabel = confirmLabel;
        this.icon = icon;
    }

    public void show(ConfirmationCallback callback) {
        final boolean confirmed = Ui.syncCall(() -> {
            final Shell shell = new Shell(Ui.getDisplay());
            try {
                final MessageBox box = new MessageBox(shell, icon | SWT.OK | SWT.CANCEL);
                box.setText(title);
                box.setMessage(text);
                box.setButtonLabels(Map.of(SWT.OK, confirmLabel));
                return box.open() == SWT.OK;
            } finally {
                shell.dispose();
            }
        }, false);
        if (confirmed) {
            callback.confirm();
        } else {
            callback.cancel();
        }
    }
}
