/*
 * Prepares and runs one Log build for a repository. create keeps the commit cache, the path to
 * log, the anchor commit, the working-tree state and the filter. build takes the refs from the
 * cache's state, has LogGraphBuilder walk them and hands the resulting model to the
 * LogBuildCallback, with a progress dialog open while it runs.
 */
package norterex;

import java.util.List;
import java.util.Set;

/** Builds a Log model with LogGraphBuilder from the state a CommitCache read. */
public final class LogBuilder {
    private final CommitCache cache;
    private final FilePath file;
    private final CommitId anchor;
    private final WorkingTreeState workTree;
    private final CommitFilter filter;

    private LogBuilder(CommitCache cache, FilePath file, CommitId anchor, WorkingTreeState workTree, CommitFilter filter) {
        this.cache = cache;
        this.file = file;
        this.anchor = anchor;
        this.workTree = workTree;
        this.filter = filter;
    }

    public static LogBuilder create(RepositoryPath path, boolean b, Configuration settings, CommitCache cache, FilePath file,
                                    CommitId anchor, boolean b2, ClientEnvironment env, BuildOptions options,
                                    WorkingTreeState workTree, CommitFilter filter, Progress progress) {
        // LogInitializer passes the root as file: the path logged is the cache's, the Log window's file.
        return new LogBuilder(cache, file.isEmpty() ? cache.getFile() : file, anchor, workTree, filter);
    }

    /** INVALID is a directory that holds no repository. */
    public static boolean isValid(RepositoryRoot root) {
        return root.getBranchType() != RootType.INVALID;
    }

    public LogState getState() {
        return cache.getState();
    }

    public String getName() {
        // An empty file gives the root's name alone; otherwise the result is the name, a colon and
        // the file's string form.
        return getState().getRoot().getName() + (file.isEmpty() ? "" : ":" + file);
    }

    public boolean isLogOnlyHead() {
        return cache.isOnlyHead();
    }

    /** Walks the refs (HEAD only if the cache says so) and hands the model to the callback. */
    public void build(ClientEnvironmentFactory factory, LogBuildCallback callback, List<?> roots, BuildOptions options,
                      CommitPredicate postFilter, LogFilter logFilter, Operation operation, Progress progress)
        throws OperationCancelledException {
        final RefStore refs = getState().getRefStore();
        final RefFilter refFilter = RefFilter.all(refs);
        // When the cache logs HEAD only, the ref filter is cut down to HEAD, so other branches and
        // tags stay out of the walk.
        if (cache.isOnlyHead()) {
            refFilter.retainAll(Set.of(RefSpec.HEAD));
        }
        final GitRepository repo = getState().getRepository();
        final CommitNet net = new CommitNet();
        final ProgressDialog dialog = new ProgressDialog("Log");
        try {
            // An empty commit filter is passed as null, and a LogRange is passed only when a file
            // is logged; callback.done runs only once buildLog returns normally.
            callback.done(LogGraphBuilder.create(LogRoots.of(refs, refFilter, anchor), LogRepositoryData.of(refs), refs, refFilter,
                    new CommitStore(), repo, true, GitRepository.createServices(repo.getRepository()), new CommitNetUpdater(net))
                .buildLog(getState(), file, filter.isEmpty() ? null : filter, postFilter,
                    file.isEmpty() ? null : new LogRange(null, null, 0), net, null, new LogViewState(),
                    new LogViewConfig(new ViewState(), Set.of(), new CheckoutHistory()), workTree, new ProgressReporter() { },
                    NodeVisitor.NONE, dialog, CancelHandle.NONE));
        }
        catch (CancelledException e) {
            // The build's cancellation is rethrown as the OperationCancelledException this method
            // declares.
            throw new OperationCancelledException();
        }
        finally {
            // Because this is in finally, the dialog closes after success, after cancellation and
            // after any other failure alike.
            dialog.close();
        }
    }
}
