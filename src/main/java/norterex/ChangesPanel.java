package norterex;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/** The message of the next commit, written while the working tree's or index's row is selected. */
public final class ChangesPanel implements SettingsListener {
    private Text message;

    public ChangesPanel(Object... parts) {
    }

    public Panel createPanel(String id, Resources resources) {
        return parent -> {
            message = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
            message.setMessage("Commit message");
            message.setEnabled(false);
            return message;
        };
    }

    public void bind(ActionContext context, String filterText, CommitFilters filters) {
        context.addChangeListener(() -> message.setEnabled(context.isWorkingTreeSelected()));
    }

    /** The text, handed on: the commit's message store keeps it from now, through a cancelled dialog too. */
    String takeMessage() {
        final String text = message.getText();
        message.setText("");
        return text;
    }

    /** The text has no settings of its own yet. */
    @Override
    public void settingsChanged(Collection<String> categories) {
    }

    public void dispose() {
    }
}
