/*
 * Builds and shows a modal SWT window for a commit, then chooses between the callback's confirm
 * and cancel. open seeds message and selected from the constructor's values and asks presenter,
 * which by default runs showWindow synchronously on the UI thread. Only a confirmed window runs
 * the commit checks: a non-null first element of their result refuses the commit, and a second
 * element only warns. The window's listeners write message, selected and amendSelected back into
 * fields that the callback then reads.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The commit dialog: the message (offering the pending message, template, rebase or merge message and
 * the history), the files to commit, and Amend unless the commit concludes a merge. {@link #open}
 * blocks its non-UI caller until closed; then the callback's confirm() commits, cancel() keeps the message.
 */
public class CommitDialog {
    /** Shows the dialog and tells whether the user chose to commit; tests answer in code. */
    static Predicate<CommitDialog> presenter = dialog -> Ui.syncCall(dialog::showWindow, false);

    final FileSet fileSet;
    final FileSet missingFileSet;
    /** Whether the chosen files' working-tree changes are staged first. */
    final boolean applyChanges;
    /** The commit concludes a merge, which git cannot amend. */
    final boolean merge;
    private final String initMessage;
    final List<Pair<String, String>> completions;
    private final CheckConfiguration configuration;
    final RepositoryRoot root;
    private final CommitContext context;
    private final CommitParams params;
    final ErrorHandler handler;

    String message;
    List<RepoEntry> selected;
    boolean amendSelected;

    public CommitDialog(FileSet fileSet, FileSet missingFileSet, boolean applyChanges, boolean merge,
                        boolean hasInitialMessage, String initMessage, CommitMessageStore messageStore,
                        List completions, CheckConfiguration configuration, CommitFileProvider fileProvider,
                        RepositoryRoot root, CommitContext context, CommitParams params,
                        CommitSettings preferences, PerformanceMonitor monitor, ErrorHandler handler) {
        this.fileSet = fileSet;
        this.missingFileSet = missingFileSet;
        this.applyChanges = applyChanges;
        this.merge = merge;
        // The given message wins; otherwise the stored commit message is loaded, and only when
        // hasInitialMessage is set and there is a root. E.g. a null initMessage with
        // hasInitialMessage true and a root loads it, while a null root leaves the message null.
        this.initMessage = initMessage != null || !hasInitialMessage || root == null ? initMessage
                           : CommitMessageStore.getCommitMessage(root, messageStore);
        this.completions = completions;
        this.configuration = configuration;
        this.root = root;
        this.context = context;
        this.params = params;
        this.handler = handler;
    }

    public String getMessage() {
        return message;
    }

    /** Shows the dialog, then runs the commit checks before the callback commits. */
    public void open(ConfirmationCallback callback) {
        // These must be set before showWindow runs, which seeds the text from message and the rows
        // from selected; a null initMessage becomes empty so that message.isBlank() cannot fail.
        message = initMessage != null ? initMessage : "";
        selected = new ArrayList<>(fileSet.getRepos());
        // A cancelled window gives null, so no checks run and the callback cancels without any
        // error shown.
        final Pair check = presenter.test(this) ? CommitController.runChecks(configuration) : null;
        if (check == null || check.getFirst() != null) {
            if (check != null) {
                UpdateMessages.showError("sgCommitCheckFailed", DialogIds.get(), "A check refused the commit.",
                                         (String) check.getFirst(), true, handler);
            }
            callback.cancel();
            return;
        }
        // A warning is shown, but the commit still goes ahead.
        if (check.getSecond() != null) {
            UpdateMessages.showInformation("sgCommitCheckWarning", DialogIds.get(), "A check warns about the commit.",
                                           (String) check.getSecond(), true, handler);
        }
        callback.confirm();
    }

    private boolean showWindow() {
        final Display display = Ui.getDisplay();
        final Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText(DialogIds.get() + (params.state != null ? " (" + params.state.getDisplayName() + ")" : ""));
        // Three columns: span stretches each full-width control across all of them, while the
        // amend box, Commit and Cancel share the last row.
        shell.setLayout(new GridLayout(3, false));
        if (context != null) {
            span(new Label(shell, SWT.NONE), 0).setText(context.getLabel());
        }
        final Combo history = span(new Combo(shell, SWT.READ_ONLY), 0);
        // Items are added in completion order, so the selection index used below maps straight
        // back into completions.
        completions.forEach(completion -> history.add(completion.getFirst()));
        final Text text = span(new Text(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL), 140);
        text.setText(message);
        // Keeps message in step with every edit, including text set from the history combo, so
        // cancel() and the commit both see the current text.
        text.addListener(SWT.Modify, event -> message = text.getText());
        history.addListener(SWT.Selection, event -> text.setText(completions.get(history.getSelectionIndex()).getSecond()));
        final Table table = span(new Table(shell, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL), 160);
        for (RepoEntry entry : selected) {
            final TableItem item = new TableItem(table, SWT.NONE);
            // Without a single root the rows may come from several repositories, so each path is
            // suffixed with its repository directory's name.
            item.setText(entry.path() + (root == null ? " (" + entry.root().getDirectory().getName() + ")" : ""));
            item.setChecked(true);
            item.setData(entry);
        }
        final Button amendBox = new Button(shell, SWT.CHECK);
        amendBox.setText("Amend last commit");
        amendBox.setEnabled(!merge && root != null);
        amendBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Button commit = new Button(shell, SWT.PUSH);
        commit.setText("Commit");
        final Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, event -> shell.close());
        // An array so the lambda can set it; it stays false when the shell is closed through
        // Cancel or the window trim.
        final boolean[] confirmed = {false};
        commit.addListener(SWT.Selection, event -> {
            final List<RepoEntry> checked = new ArrayList<>();
            for (TableItem item : table.getItems()) {
                if (item.getChecked()) {
                    checked.add((RepoEntry) item.getData());
                }
            }
            // git refuses an empty message; with every offered file unchecked nothing is left to commit
            if (message.isBlank() || table.getItemCount() > 0 && checked.isEmpty()) {
                display.beep();
                return;
            }
            // selected is replaced only on a valid commit; a cancelled window leaves it as the
            // full file list that open() set.
            selected = checked;
            amendSelected = amendBox.getSelection();
            confirmed[0] = true;
            shell.close();
        });
        shell.setSize(640, 520);
        Ui.openModal(shell);
        return confirmed[0];
    }

    private static <T extends Control> T span(T control, int height) {
        // A positive height also grabs vertical space and becomes the height hint; 0 means default
        // height and no vertical grab.
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, height > 0, 3, 1);
        data.heightHint = height > 0 ? height : SWT.DEFAULT;
        control.setLayoutData(data);
        return control;
    }
}
