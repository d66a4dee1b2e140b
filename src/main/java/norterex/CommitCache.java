package norterex;

import java.util.List;

/**
 * A Log of one repository being built: the state read, the path followed, the commit it must show.
 * The graph keeps another, without state, that remembers the selected commit across rebuilds.
 */
public class CommitCache {
    private final LogState state;
    private final FilePath file;
    private final boolean onlyHead;
    private final CommitId anchor;
    private volatile CommitId selected;

    CommitCache(LogState state, FilePath file, boolean onlyHead, CommitId anchor) {
        this.state = state;
        this.file = file;
        this.onlyHead = onlyHead;
        this.anchor = anchor;
    }

    public static CommitCache create(GitRoot root, boolean onlyHead, LogMode mode, RefOrder order, FilePath file, CommitId anchor,
                                     boolean b, ClientEnvironment env, BuildOptions options, CommitOrder commitOrder,
                                     GraphMode graphMode, ProgressMonitor monitor) {
        return new LogCommitCache(LogState.load(root.getDirectory(), env), file, onlyHead, anchor);
    }

    /** Builds the Log through a LogInitializer in this thread; the listener gets the model or why there is none. */
    public void build(ClientFactory factory, LogBuildListener listener, List<?> roots, BuildOptions options, CommitPredicate filter,
                      Object unused, BuildPhase phase, ProgressMonitor monitor) {
        final GraphModel graph = listener.view.graphModel;
        final RepositoryRoot root = state.getRoot();
        new LogInitializer(new LogRepository(root), new LogSettings(root.getName(), root), anchor, new LogAnchor(null, anchor), factory,
            null, null, (LogCommitCache) this,
            model -> (view, cancel) -> WorkTreeStateProvider.of(state.getRepository()).updateForNewLog(view, cancel), state, null,
            new LogPreferences(), listener.view.getModel(), graph.panel.getGraphController(), graph.commitFilters.get(0), listener.data, listener,
            listener.view.getModel(), listener, Runnable::run).start(listener.view.getErrorHandler());
    }

    public LogState getState() {
        return state;
    }

    public FilePath getFile() {
        return file;
    }

    public boolean isOnlyHead() {
        return onlyHead;
    }

    public void update(GraphCommit commit, boolean current) {
        if (current) {
            selected = commit != null ? commit.getCommitId() : null;
        }
    }

    CommitId getSelected() {
        return selected;
    }
}
