package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/** The output of a Log window's tasks. */
public final class OutputPanel {
    private Text text;

    public OutputPanel(Object repositoryContext) {
    }

    public Panel createPanel(String id, Resources resources) {
        return parent -> text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
    }

    void append(String line) {
        Ui.asyncExec(() -> {
            if (!text.isDisposed()) {   // the window may have closed while a task ran
                text.append(line + Text.DELIMITER);
            }
        });
    }
}
