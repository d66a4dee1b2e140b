/*
 * Fills a table with a file's lines and, for each, the commit, author, date and line number of its
 * origin. open splits an optional ":line" suffix from the target, builds the window on the UI
 * thread and starts a thread that finds the work tree, runs BlameBuilder.annotate and posts the
 * model back for show. The closed flag, set when the shell is disposed, is what both
 * CancelMonitors poll, so closing the window ends the walk. setText posts status text from any
 * thread, and failures end up there too.
 */
package norterex;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.util.FS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * The blame view, a window of its own: each line of a file at HEAD with the commit that introduced it. The
 * blame runs on a thread of its own, showing its progress below the table; closing the window cancels it.
 */
public final class BlameView implements StatusText, Reporter {
    /**
     * The greedy (.+) takes everything up to the last colon, so "C:\src\A.java:12" splits into
     * "C:\src\A.java" and 12.
     */
    private static final Pattern WITH_LINE = Pattern.compile("(.+):(\\d+)");
    private final Shell shell = new Shell(Ui.getDisplay());
    private final Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
    private final org.eclipse.swt.widgets.Label status = new org.eclipse.swt.widgets.Label(shell, SWT.NONE);
    /**
     * Set on the UI thread at dispose and read by the blame thread through the CancelMonitors,
     * hence volatile.
     */
    private volatile boolean closed;
    /** The investigate view's panel of the file's changes; none in a blame. */
    private FileChangesPanel changes;

    /**
     * Runs on the UI thread, since open calls it through Ui.asyncExec; passing logs adds the
     * changes panel.
     */
    private BlameView(File file, Refresher logs) {
        shell.setLayout(new GridLayout());
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String title : new String[] {"Commit", "Author", "Date", "Line", "Text"}) {
            new TableColumn(table, title.equals("Line") ? SWT.RIGHT : SWT.NONE).setText(title);
        }
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        status.setText("Annotating " + file + "...");
        shell.addListener(SWT.Dispose, event -> closed = true);
        // Like the last main window, the last window closed ends the program.
        shell.addListener(SWT.Close, event -> {
            // The closing shell is still visible here, so it is skipped; the program quits only
            // when no other visible shell remains.
            if (Arrays.stream(shell.getDisplay().getShells()).noneMatch(other -> other != shell && other.isVisible())) {
                Ui.shutdown();
            }
        });
        if (logs != null) {
            // Errors of the panel are shown in the status line.
            changes = new FileChangesPanel(shell, table, logs, error -> setText(error.getMessage()));
        }
        // title() reads changes, so the title is set only after the panel may have been created.
        shell.setText(file.getName() + title());
        shell.setSize(960, 600);
        shell.open();
    }

    /** Opens the view for "file" or "file:line", scrolled to that line (from 1); any thread. */
    public static void open(@NotNull String target) {
        open(target, null);
    }

    /** With the Log windows, the investigate view: the blame under the panel of the file's changes, with its Log command. */
    public static void open(@NotNull String target, Refresher logs) {
        final Matcher matcher = WITH_LINE.matcher(target);
        final boolean withLine = matcher.matches() && !new File(target).exists();
        final File file = FileUtils.normalize(new File(withLine ? matcher.group(1) : target));
        // Zero means no line to select; show also ignores numbers past the last line.
        final int line = withLine ? Integer.parseInt(matcher.group(2)) : 0;
        Ui.asyncExec(() -> {
            final BlameView view = new BlameView(file, logs);
            // The blame runs off the UI thread so the window stays responsive; the thread is named
            // after the file.
            new Thread(() -> view.annotate(file, line), "blame " + file.getName()).start();
        });
    }

    private void annotate(File file, int line) {
        try {
            final File root = GitRepository.findWorkTreeRoot(file.getParentFile(), FS.DETECTED);
            // A null root means the file lies outside any Git work tree.
            if (root == null) {
                throw new RepositoryException(file + " is not in a Git repository.");
            }
            // The path is made relative to the work tree root, the form FilePath uses inside the
            // repository.
            final RepositoryFile repositoryFile = new RepositoryFile(root, FilePath.of(root.toPath().relativize(file.toPath()).toString()));
            if (changes != null) {
                // The changes are loaded first, on this same thread, and cancelled by the same
                // closed flag.
                changes.load(root, repositoryFile.getPath(), new CancelMonitor(() -> closed));
            }
            // This view serves as both the status text and the reporter, so progress reaches the
            // status line below the table.
            final AnnotationModel model = BlameBuilder.annotate(repositoryFile, null, new AnnotationCache(), this, this,
                new CancelMonitor(() -> closed), ErrorReporter::report);
            // The table may only be filled on the UI thread.
            Ui.asyncExec(() -> show(model, line));
        }
        catch (CancelledException ignored) {
            // the window is closed
        }
        catch (RuntimeException e) {
            // A RepositoryException is an expected failure with a message for the user; any other
            // exception is also sent to the error reporter.
            if (!(e instanceof RepositoryException)) {
                ErrorReporter.report(e);
            }
            final String hint = e instanceof RepositoryException failure ? failure.getHint() : null;
            // The message, followed by the exception's hint when it has one, replaces the progress
            // text.
            setText(e.getMessage() + (hint != null ? " " + hint : ""));
        }
    }

    private void show(AnnotationModel model, int line) {
        // The window may have closed while the blame ran; a null model leaves the table empty.
        if (shell.isDisposed() || model == null) {
            return;
        }
        shell.setText(model.getLabel().getText() + title());
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Counts rows so each gets its line number from 1 and the total appears in the status
        // line.
        int number = 0;
        for (BlameLine blameLine : model.getLines()) {
            final CommitDetails commit = blameLine.getRevision().getCommit();
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setData(blameLine.getRevision());
            item.setText(new String[] {commit.getShortName(), commit.getAuthor().getName(),
                format.format(commit.getAuthor().getDate()), String.valueOf(++number), blameLine.getText()});
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        status.setText(number + " lines");
        if (line > 0 && line <= number) {
            table.setSelection(line - 1);
            table.setTopIndex(line - 1);
        }
        table.setFocus();
    }

    private String title() {
        // The changes panel marks the investigate view, which changes the title.
        return (changes != null ? " - Investigate - " : " - Blame - ") + ProductInfo.getName();
    }

    @Override
    public void setText(String text) {
        // Callable from any thread: the update is posted to the UI thread and dropped once the
        // label is disposed.
        Ui.asyncExec(() -> {
            if (!status.isDisposed()) {
                status.setText(text);
            }
        });
    }
}
