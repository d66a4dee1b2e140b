/*
 * Builds a history panel above a blame table, holding a tree and a Log button. The tree has one
 * root row for the file as it is now and a child row for each commit that touched it. load walks
 * the history off the UI thread, following renames, and hands the rows to show on the UI thread.
 * The panel is also the PathSelection that its LogCommandHandler reads. Whichever of tree or blame
 * the user touched last decides which node the command sees.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RenameCallback;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * The investigate view's panel of the file's changes, above its blame: the repository root's node (the file as it
 * is now) over a node per commit that changed the file, renames followed, and the Log command for the selected
 * node or for the blame line picked last.
 */
final class FileChangesPanel implements PathSelection {
    private final Tree tree;
    /**
     * The blame table, watched for selection and focus and read for its selected line.
     */
    private final Table blame;
    private final Button log;
    private final LogCommandHandler command;
    /**
     * Null until show has run once, so getRepositoryRoot returns null before the first load
     * finishes.
     */
    private RepositoryRoot repository;
    /**
     * True after the blame was selected or focused, false after the tree was; it decides whether
     * the blame line or the tree selection feeds the command.
     */
    private boolean blameFocused;

    FileChangesPanel(@NotNull Composite parent, @NotNull Table blame, @NotNull Refresher windows, @NotNull ErrorHandler errors) {
        this.blame = blame;
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Places the panel before the blame in the parent's child order, so the layout puts it
        // above.
        panel.moveAbove(blame);
        tree = new Tree(panel, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        final GridData size = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The tree asks for 160 pixels of height but still fills the width.
        size.heightHint = 160;
        tree.setLayoutData(size);
        tree.setHeaderVisible(true);
        for (String title : new String[] {"Change", "Date", "Author", "Path", "Message"}) {
            new TreeColumn(tree, SWT.NONE).setText(title);
        }
        log = new Button(panel, SWT.PUSH);
        log.setText("Log");
        log.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        command = new LogCommandHandler(new ActionContext(this), new ChangesPanel(this), windows, errors);
        // The button and a double-click or Enter in the tree (DefaultSelection) both run the
        // command.
        log.addListener(SWT.Selection, event -> command.execute());
        tree.addListener(SWT.DefaultSelection, event -> command.execute());
        // Tree activity clears blame focus and blame activity sets it; update then refreshes the
        // command and the button's enabled state.
        tree.addListener(SWT.Selection, event -> update(false));
        tree.addListener(SWT.FocusIn, event -> update(false));
        blame.addListener(SWT.Selection, event -> update(true));
        blame.addListener(SWT.FocusIn, event -> update(true));
        // Runs once with the tree still empty, so the button starts in the state the command gives
        // for no selection.
        update(false);
    }

    /** Reads the repository and the commits from HEAD that changed path, newest first; off the UI thread. */
    void load(@NotNull File root, @NotNull FilePath path, @NotNull CancelMonitor monitor) {
        final List<PathNode> nodes = new ArrayList<>();
        final List<String[]> rows = new ArrayList<>();
        try (ClientEnvironment env = new ClientEnvironment(root, null)) {
            final RepositoryRoot opened = RepositoryRoot.open(root, env.getGitRepository(), env.getStatusFilter(), null);
            final org.eclipse.jgit.lib.Repository repo = env.getGitRepository().getRepository();
            // HEAD resolves to null in a repository without commits; the walk then has no start
            // and yields nothing, leaving only the root row.
            final ObjectId head = repo.resolve(Constants.HEAD);
            try (RevWalk walk = new RevWalk(repo)) {
                // A one-element array lets the anonymous callback store the old path for the loop
                // to read.
                final String[] renamedFrom = new String[1];
                // FollowFilter tracks the path across renames, using the repository's diff
                // configuration.
                final FollowFilter follow = FollowFilter.create(path.getPath(), repo.getConfig().get(DiffConfig.KEY));
                follow.setRenameCallback(new RenameCallback() {
                    @Override
                    public void renamed(DiffEntry entry) {
                        renamedFrom[0] = entry.getOldPath();
                    }
                });
                // Unrewritten, the walk hands out each commit as soon as it is filtered: a rename found is the last one's.
                walk.setRewriteParents(false);
                walk.setTreeFilter(follow);
                if (head != null) {
                    walk.markStart(walk.parseCommit(head));
                }
                // Holds the file's path as of the commit being read, starting from the current
                // path.
                String at = path.getPath();
                for (RevCommit commit; (commit = walk.next()) != null; ) {
                    // Checked once per commit, so cancellation is noticed between commits.
                    monitor.check();
                    final PersonIdent author = commit.getAuthorIdent();
                    nodes.add(new PathNode(FilePath.of(at), ObjectIds.toCommitId(commit), LogMode.FILE));
                    // The row holds the abbreviated id, the author's date in the author's own
                    // zone, the author name, the path and the short message, in column order.
                    rows.add(new String[] {commit.abbreviate(Constants.OBJECT_ID_ABBREV_STRING_LENGTH).name(), LocalDate.ofInstant(author.getWhenAsInstant(),
                        author.getZoneId()).toString(), author.getName(), at, commit.getShortMessage()});
                    // A rename seen at this commit means older commits knew the file by its old
                    // name: if commit C renamed a.txt to b.txt, C's row shows b.txt and the rows
                    // after it show a.txt.
                    at = renamedFrom[0] != null ? renamedFrom[0] : at;
                    // Cleared so that a rename applies only to the step where it was reported.
                    renamedFrom[0] = null;
                }
            }
            // Widgets are only touched on the UI thread, so the collected rows are handed to show
            // there.
            Ui.asyncExec(() -> show(opened, path, nodes, rows));
        }
        catch (IOException e) {
            // load declares no checked exception, so I/O failures leave as RepositoryException.
            throw new RepositoryException(e);
        }
    }

    private void show(RepositoryRoot opened, FilePath path, List<PathNode> nodes, List<String[]> rows) {
        // The panel may be disposed while load ran; the result is then dropped.
        if (tree.isDisposed()) {
            return;
        }
        repository = opened;
        final TreeItem top = new TreeItem(tree, SWT.NONE);
        // The root row names the repository directory and the path and counts the commits: one
        // commit gives "1 change", three give "3 changes".
        top.setText(new String[] {opened.getDirectory().getName(), "", "", path.getPath(), nodes.size() + (nodes.size() == 1 ? " change" : " changes")});
        // A null commit marks the root's node as the file as it is now.
        top.setData(new PathNode(path, null, LogMode.FILE));
        // nodes and rows were filled together, so index i pairs each row with its node.
        for (int i = 0; i < nodes.size(); i++) {
            final TreeItem item = new TreeItem(top, SWT.NONE);
            item.setText(rows.get(i));
            item.setData(nodes.get(i));
        }
        top.setExpanded(true);
        for (TreeColumn column : tree.getColumns()) {
            column.pack();
        }
        tree.getColumn(0).setWidth(tree.getColumn(0).getWidth() + 32); // pack leaves out the children's indent
        // Refreshes the command for the new content while keeping the side that had focus.
        update(blameFocused);
    }

    private void update(boolean blameFocus) {
        blameFocused = blameFocus;
        command.update();
        log.setEnabled(command.isEnabled());
    }

    @Override
    public RepositoryRoot getRepositoryRoot() {
        return repository;
    }

    /** The root's node is selected while the blame has not been picked since. */
    @Override
    public SelectionState getSelectionState() {
        final TreeItem[] selection = tree.getSelection();
        // The flag holds when any selected item is the root row and the blame has not taken over
        // since. The node is the root's, or null while the tree is empty.
        return new SelectionState(!blameFocused && Arrays.stream(selection).anyMatch(item -> item.getParentItem() == null),
            tree.getItemCount() > 0 ? (PathNode) tree.getItem(0).getData() : null, selection.length);
    }

    /** The commit and path of the blame line picked last. */
    @Override
    public PathNode getFocusedNode() {
        // Only a single selected blame line counts, and only while the blame has focus; its item
        // data is read as a BlameRevision.
        final BlameRevision line = blameFocused && blame.getSelectionCount() == 1 ? (BlameRevision) blame.getSelection()[0].getData() : null;
        return line != null ? new PathNode(line.getPath(), line.getCommitId(), LogMode.FILE) : null;
    }

    @Override
    public List<PathNode> getSelectedNodes() {
        // Root and commit rows both carry a PathNode, so each selected item maps to exactly one.
        return Arrays.stream(tree.getSelection()).map(item -> (PathNode) item.getData()).toList();
    }
}
