package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.util.io.DisabledOutputStream;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/** The files a commit changed (against its first parent or the older of two), or the working tree's or index's; read in the background. */
public final class LogTable {
    private final String[] columns;
    private final File root;
    private Table table;
    private List<Remote> remotes = List.of();
    private int shown;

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

    /** The file actions (compare, open) come with Show Changes. */
    public void initialize(ViewController controller, Object keys, GitLogView view, ActionContext context, Object diffActions,
                           Object compareFactory, ExternalCommandModel external, RowModelFactory rows) {
    }

    public void setRemotes(List<Remote> remotes) {
        this.remotes = remotes;
    }

    public void show(DiffInput input, List<?> parents) {
        final int request = ++shown;
        CompletableFuture.supplyAsync(() -> input != null ? read(input, parents) : List.<String[]>of())
            .thenAccept(rows -> Ui.asyncExec(() -> {
                if (request == shown && !table.isDisposed()) {
                    table.removeAll();
                    rows.forEach(row -> new TableItem(table, SWT.NONE).setText(row));
                }
            }));
    }

    public void clear() {
        show(null, List.of());
    }

    private List<String[]> read(DiffInput input, List<?> parents) {
        final List<String[]> rows = new ArrayList<>();
        try (Git git = Git.open(root)) {
            if (input.getLeft() instanceof CommitSide newer) {
                final Object older = input.getRight() instanceof CommitSide right ? right.commit
                    : parents.isEmpty() ? null : parents.get(0);
                try (DiffFormatter formatter = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
                    formatter.setRepository(git.getRepository());
                    formatter.setDetectRenames(true);
                    for (DiffEntry entry : formatter.scan(older != null ? ((CommitId) older).objectId() : null, newer.commit.objectId())) {
                        rows.add(new String[] {entry.getChangeType().name(),
                            entry.getChangeType() == DiffEntry.ChangeType.DELETE ? entry.getOldPath() : entry.getNewPath()});
                    }
                }
                return rows;
            }
            final Status status = git.status().call();
            final boolean index = input.getLeft() == DiffSide.INDEX;
            final TreeMap<String, String> changes = new TreeMap<>();
            add(changes, index ? status.getAdded() : status.getUntracked(), index ? "ADD" : "UNTRACKED");
            add(changes, index ? status.getChanged() : status.getModified(), "MODIFY");
            add(changes, index ? status.getRemoved() : status.getMissing(), "DELETE");
            add(changes, status.getConflicting(), "CONFLICT");
            changes.forEach((path, kind) -> rows.add(new String[] {kind, path}));
        }
        catch (Exception e) {
            rows.add(new String[] {"ERROR", String.valueOf(e.getMessage())});
        }
        return rows;
    }

    private static void add(TreeMap<String, String> changes, Set<String> paths, String kind) {
        paths.forEach(path -> changes.put(path, kind));
    }

    public void dispose() {
        shown++;
    }
}
