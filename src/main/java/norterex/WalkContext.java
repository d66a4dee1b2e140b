/*
 * Carries the inputs and running state of one log walk for LogWalkContext callers. The session,
 * ids, resolver, rewrite map, ref updates and snapshot source are fixed at construction. The
 * index, progress, last result, retry limit, failure and flags can be replaced afterwards, and
 * their getters are synchronized on this object. Several getters return a field whose name differs
 * from the method's, so read each getter's body rather than its name.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WalkContext implements LogWalkContext
{
    final RepoPath session;
    @Nullable
    final CommitId parentId;
    @Nullable
    private final CommitId baseId;
    private final CommitId targetId;
    final RefResolver options;
    final LogState state;
    /**
     * Handed out only as a read-only view by getResults, so later changes by whoever owns this
     * list show through.
     */
    private final List resultList;
    final CommitRewriteMap config;
    final WalkHooks hooks;
    final boolean quiet;
    final RefUpdates updates;
    final SnapshotSource snapshotSource;
    final WalkCache cache;

    RepositoryRoot index;
    /**
     * Not set by the constructor; getRetryCount and getCurrentState need it assigned first, and
     * getRetryCount throws NullPointerException while it is null.
     */
    WalkProgress progress;

    @Nullable
    WalkResult lastResult;

    @Nullable
    RetryLimit retryLimit;

    WalkStats done = WalkStats.create();
    /**
     * Starts as the immutable empty set, which throws UnsupportedOperationException on add, so it
     * must be replaced with a new set rather than filled.
     */
    Set seenIds = Collections.emptySet();
    Set pendingIds;

    boolean persistent;
    boolean aborted;
    boolean finished;

    @Nullable
    WalkFailure failure;
    int attempts;
    long startedAt;

    WalkContext(
            @NotNull RepositoryRoot index,
            @NotNull RepoPath session,
            @Nullable CommitId parentId,
            @Nullable CommitId baseId,
            @Nullable CommitId targetId,
            @NotNull RefResolver options,
            @NotNull LogState state,
            @Nullable WalkFailure failure,
            List resultList,
            boolean quiet,
            boolean aborted,
            boolean finished,
            RefUpdates updates,
            WalkHooks hooks,
            CommitRewriteMap config,
            @Nullable SnapshotSource snapshotSource)
    {
        this.session = session;
        this.parentId = parentId;
        this.baseId = baseId;
        this.targetId = targetId;
        this.options = options;
        this.state = state;
        this.resultList = resultList;
        this.quiet = quiet;
        this.updates = updates;
        this.hooks = hooks;
        this.config = config;
        this.snapshotSource = snapshotSource;
        // Each context creates its own cache, so nothing cached here is shared between walks.
        this.cache = new WalkCache();
        this.index = index;
        this.failure = failure;
        this.aborted = aborted;
        this.finished = finished;
    }

    @Override
    @NotNull
    public RepoPath getSession()
    {
        return this.session;
    }

    @Override
    @Nullable
    public CommitId getTargetId()
    {
        return this.targetId;
    }

    @Override
    @NotNull
    public List getResults()
    {
        return Collections.unmodifiableList(this.resultList);
    }

    @Override
    @NotNull
    public CommitRewriteView getConfig()
    {
        return this.config;
    }

    @Override
    @NotNull
    public RefUpdates getHooks()
    {
        // Returns the RefUpdates given as updates; the WalkHooks field is not returned by any
        // getter shown here.
        return this.updates;
    }

    @Override
    @NotNull
    public RefResolver getOptions()
    {
        return this.options;
    }

    @Override
    @Nullable
    public CommitId getParentId()
    {
        return this.parentId;
    }

    @Override
    @Nullable
    public CommitId getBaseId()
    {
        return this.baseId;
    }

    @Override
    @Nullable
    public RefInfo getHeadRef()
    {
        return this.state.getHeadRef();
    }

    @Override
    @NotNull
    public Map getBranchMap()
    {
        // Returns a fresh copy, so callers can change the map without affecting the branch map
        // held by state.
        return new HashMap(this.state.getBranchMap());
    }

    @Override
    @NotNull
    public RepoSettings getSettings()
    {
        return this.state.getSettings();
    }

    @Override
    @NotNull
    public WalkCache getCache()
    {
        return this.cache;
    }

    @Override
    @Nullable
    public SnapshotSource getSnapshotSource()
    {
        return this.snapshotSource;
    }

    @Override
    @NotNull
    public synchronized RepositoryRoot getIndex()
    {
        return this.index;
    }

    @Override
    @Nullable
    public synchronized WalkFailure getLastResult()
    {
        // Returns the failure field, which the constructor sets and which may be null.
        return this.failure;
    }

    @Override
    public synchronized int getRetryCount()
    {
        return this.progress.getRetryCount();
    }

    @Override
    public synchronized boolean isDone()
    {
        return this.finished;
    }

    @Override
    public synchronized boolean isAborted()
    {
        return this.aborted;
    }

    @NotNull
    public synchronized WalkProgress getCurrentState()
    {
        return this.progress;
    }

    @Override
    @Nullable
    public synchronized WalkResult getProgress()
    {
        // Returns lastResult, the most recent WalkResult, or null if none has been stored.
        return this.lastResult;
    }

    @Override
    @Nullable
    public synchronized RetryLimit getFailure()
    {
        return this.retryLimit;
    }

    @Override
    @Nullable
    public Object getResultObject()
    {
        // Delegates to the synchronized getter, so it returns the failure field under this
        // object's lock.
        return this.getLastResult();
    }

    @Override
    @NotNull
    public ProgressInfo getCurrentStateObject()
    {
        // Goes through the synchronized getCurrentState, so it has the same requirement that
        // progress has been assigned.
        return this.getCurrentState();
    }
}
