/*
 * Shows the selected commit as plain text in a read-only SWT text widget and turns a double-click
 * on a Parent line into a new selection of that parent. createPanel must run before attach and
 * showCommit, because it creates the widget both of them use.
 */
package norterex;

import java.text.DateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/** The selected commit: id, parents, author, committer, dates, message. A double-click on a parent selects it. */
public final class DetailsModel {
    private final GraphController selection;
    private Text text;

    /**
     * Only the selection controller is kept; the other arguments are accepted and ignored.
     */
    public DetailsModel(Object unused, DetailsLayout layout, GraphController selection, Object... unused2) {
        this.selection = selection;
    }

    public Panel createPanel(Resources resources, PanelLayout layout) {
        return parent -> text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    }

    public void attach(GraphView graph) {
        text.addListener(SWT.MouseDoubleClick, event -> {
            // Takes the line the caret sits on after the double-click; past the end the result is
            // an empty string, which matches no prefix.
            final String line = text.getText().lines().skip(text.getCaretLineNumber()).findFirst().orElse("");
            if (line.startsWith("Parent: ")) {
                // Offset 8 is the length of "Parent: ", so the rest is the parent id that
                // showCommit wrote.
                selection.select(new CommitSelection(ObjectIds.parse(line.substring(8)), null, SelectionMode.SET));
            }
        });
    }

    public void showCommit(CommitNode node, boolean switchFocus) {
        // A long-date, medium-time format in the default locale, made anew for each call.
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        final StringBuilder details = new StringBuilder();
        if (node != null) {
            details.append("Commit: ").append(node.getCommitId().getName()).append('\n');
            // One Parent line per parent, in the order given, so that the double-click handler can
            // read each one back.
            node.getCommitParentIds().forEach(parent -> details.append("Parent: ").append(parent.getName()).append('\n'));
            details.append("Author: ").append(node.getAuthorName()).append(" <").append(node.getAuthorEmail()).append(">\nDate: ")
                .append(format.format(node.getAuthorDate())).append("\nCommitter: ").append(node.getCommitterName()).append(" <")
                .append(node.getCommitterEmail()).append(">\nCommitted: ").append(format.format(node.getCommitterDate()))
                .append("\n\n").append(node.getMessage());
        }
        // A null node leaves the builder empty, so the text is cleared.
        text.setText(details.toString());
        if (switchFocus) {
            text.setFocus();
        }
    }
}
