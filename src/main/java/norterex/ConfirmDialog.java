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
    /** An alternative's label: its button calls cancel(), closing the dialog neither (null: a Cancel button that cancels). */
    String cancelLabel;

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
        final int answer = Ui.syncCall(() -> {
            final Shell shell = new Shell(Ui.getDisplay());
            try {
                final MessageBox box = new MessageBox(shell, icon | (cancelLabel != null ? SWT.YES | SWT.NO | SWT.CANCEL : SWT.OK | SWT.CANCEL));
                box.setText(title);
                box.setMessage(text);
                box.setButtonLabels(cancelLabel != null ? Map.of(SWT.YES, confirmLabel, SWT.NO, cancelLabel) : Map.of(SWT.OK, confirmLabel));
                return box.open();
            } finally {
                shell.dispose();
            }
        }, SWT.NO);
        if (answer == SWT.OK || answer == SWT.YES) {
            callback.confirm();
        } else if (answer == SWT.NO || cancelLabel == null) {
            callback.cancel();
        }
    }
}
