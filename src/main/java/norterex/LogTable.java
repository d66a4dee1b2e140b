/*
 * Shows the changed files of a Log selection in an SWT table and serves them to Show Changes. show
 * works out the source from the diff input, reads rows on a background thread, and fills the table
 * on the UI thread only if no newer show or dispose came in between; the shown counter is that
 * shared guard. A commit's rows come from a JGit tree diff with rename detection, the working
 * tree's or index's from a JGit status. getSelectedFiles and getAllFiles instead read the selected
 * root's last status and match it against the table's path column.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.io.DisabledOutputStream;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The files a commit changed (against its first parent or the older of two), or the working tree's or index's; read in
 * the background. For Show Changes it is the files of the selected working-tree or index row, as last read.
 */
public final class LogTable implements FilesContext {
    private final String[] columns;
    private final File root;
    private Table table;
    private List<Remote> remotes = List.of();
    private int shown;
    /** The rows' source (null: a commit's files); UI thread. */
    private ViewSource shownSource;
    private GitLogView view;

    public LogTable(GitLogView view, GitLogView context, String[] columns, Object icons, FileChangeSource changes, Object preferences,
                    Object columnSettings, RepositoryFiles files, BranchFilter filter, Object highlighter, Object diffSettings, Shell shell,
                    LogOptions options, Object fileTypes) {
        this.columns = columns;
        this.root = files.rootDir();
    }

    public Panel createPanel(Resources resources) {
        return parent -> {
            table = new Table(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
            table.setHeaderVisible(true);
            for (String title : columns) {
                final TableColumn column = new TableColumn(table, SWT.NONE);
                column.setText(title);
                column.setWidth(title.equals("Path") ? 300 : 90);
            }
            return table;
        };
    }

    /** Puts Show Changes among the diff actions (the graph menu's commands). */
    public void initialize(ViewController controller, Object keys, GitLogView view, ActionContext context, Object diffActions,
                           Object compareFactory, ExternalCommandModel external, RowModelFactory rows) {
        // getAllFiles, getRepositoryRoot and getViewSource all read this view, so initialize must
        // run before any of them.
        this.view = view;
        ((CommandRegistry) diffActions).consume(Commands.SHOW_CHANGES, new ShowChangesAction(new GitRepository(root,
            new RepositoryLocation(root), FS.DETECTED), this, new ChangeViewer(), view::getShell, DiffConfig.DEFAULT, new IgnoreList(),
            null, view.getErrorHandler(), DiffOptions.DEFAULT));
    }

    @Override
    public RepositoryFile getRepositoryState() {
        return new RepositoryFile(root, FilePath.ROOT);
    }

    /** The rows selected, if they show the source's files. */
    @Override
    public List<FileChange> getSelectedFiles() {
        // The selection counts only while the table shows the source the graph has selected;
        // column 1 holds the path.
        final List<String> paths = getViewSource(false) == shownSource
            ? Arrays.stream(table.getSelection()).map(item -> item.getText(1)).toList() : List.of();
        return getAllFiles().stream().filter(change -> paths.contains(change.getPath().getPath())).toList();
    }

    /** The changes of the selected row's source (working tree or index), as the Log read them last. */
    @Override
    public List<FileChange> getAllFiles() {
        final ViewSource source = getViewSource(false);
        final RepositoryRoot repository = view.getSelectedRoot();
        // With no source or no selected root the list is empty; otherwise a change is kept when
        // its group name equals the source's name.
        return source == null || repository == null ? List.of() : repository.getStatusFiles().getFiles().stream()
            .map(entry -> FileChange.of(root, entry)).filter(change -> change.getGroup().name().equals(source.name())).toList();
    }

    @Override
    public RepositoryRoot getRepositoryRoot(boolean refresh) {
        // When the view has no root selected, falls back to one opened on the table's directory.
        return Objects.requireNonNullElseGet(view.getSelectedRoot(), () -> RepositoryRoot.forDirectory(root, FS.DETECTED));
    }

    /** The working-tree or index row selected in the graph; null for a commit. */
    @Override
    public ViewSource getViewSource(boolean refresh) {
        // Uses the first selected node that has a ref object: an index row gives INDEX, any other
        // such row WORKING_TREE, and plain commits give null.
        return view.logContext.getSelectedNodes(true, true, true).stream().map(CommitNode::getRefObject).filter(Objects::nonNull)
            .map(row -> row.getType() == VirtualCommitType.index ? ViewSource.INDEX : ViewSource.WORKING_TREE).findFirst().orElse(null);
    }

    public void setRemotes(List<Remote> remotes) {
        this.remotes = remotes;
    }

    public void show(DiffInput input, List<?> parents) {
        // Each call takes a new number; a result is applied only while it is still the latest, so
        // a slow read cannot overwrite a newer one.
        final int request = ++shown;
        // Only working-tree and index inputs have a source; a commit or a null input leaves it
        // null, so the next fill keeps no selection.
        final ViewSource source = input == null ? null : input.getLeft() == DiffSide.WORKING_TREE ? ViewSource.WORKING_TREE
            : input.getLeft() == DiffSide.INDEX ? ViewSource.INDEX : null;
        // The read runs off the UI thread; a null input yields no rows, which empties the table.
        CompletableFuture.supplyAsync(() -> input != null ? read(input, parents) : List.<String[]>of())
            .thenAccept(rows -> Ui.asyncExec(() -> {
                // Also drops results that arrive once the widget is disposed.
                if (request == shown && !table.isDisposed()) {
                    // A reload of the same working tree or index keeps the files selected.
                    final List<String> selected = source != null && source == shownSource
                        ? Arrays.stream(table.getSelection()).map(item -> item.getText(1)).toList() : List.of();
                    table.removeAll();
                    shownSource = source;
                    for (String[] row : rows) {
                        new TableItem(table, SWT.NONE).setText(row);
                        if (selected.contains(row[1])) {
                            // Adds the row just appended, the last item, to the selection.
                            table.select(table.getItemCount() - 1);
                        }
                    }
                }
            }));
    }

    public void clear() {
        // Goes through show, so any pending read becomes stale too.
        show(null, List.of());
    }

    private List<String[]> read(DiffInput input, List<?> parents) {
        final List<String[]> rows = new ArrayList<>();
        try (Git git = Git.open(root)) {
            if (input.getLeft() instanceof CommitSide newer) {
                // The older side is the right commit when two are compared, otherwise the first
                // parent; a commit with no parents has none.
                final Object older = input.getRight() instanceof CommitSide right ? right.commit
                    : parents.isEmpty() ? null : parents.get(0);
                try (DiffFormatter formatter = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
                    formatter.setRepository(git.getRepository());
                    formatter.setDetectRenames(true);
                    for (DiffEntry entry : formatter.scan(older != null ? ((CommitId) older).objectId() : null, newer.commit.objectId())) {
                        // A deleted file is listed by its old path, as it has no new one.
                        rows.add(new String[] {entry.getChangeType().name(),
                            entry.getChangeType() == DiffEntry.ChangeType.DELETE ? entry.getOldPath() : entry.getNewPath()});
                    }
                }
                return rows;
            }
            final Status status = git.status().call();
            // For the index the sets compare the index with HEAD; for the working tree they
            // compare files on disk with the index.
            final boolean index = input.getLeft() == DiffSide.INDEX;
            // The sorted map orders rows by path with one row per path; a later add replaces the
            // kind, so a conflicting path ends as CONFLICT.
            final TreeMap<String, String> changes = new TreeMap<>();
            add(changes, index ? status.getAdded() : status.getUntracked(), index ? "ADD" : "UNTRACKED");
            add(changes, index ? status.getChanged() : status.getModified(), "MODIFY");
            add(changes, index ? status.getRemoved() : status.getMissing(), "DELETE");
            add(changes, status.getConflicting(), "CONFLICT");
            changes.forEach((path, kind) -> rows.add(new String[] {kind, path}));
        }
        catch (Exception e) {
            // Any failure becomes one ERROR row with its message, appended after whatever rows
            // were already read.
            rows.add(new String[] {"ERROR", String.valueOf(e.getMessage())});
        }
        return rows;
    }

    private static void add(TreeMap<String, String> changes, Set<String> paths, String kind) {
        paths.forEach(path -> changes.put(path, kind));
    }

    public void dispose() {
        // Raising the counter makes every pending show result stale, so none of them reaches the
        // table.
        shown++;
    }
}
