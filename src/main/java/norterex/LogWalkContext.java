/*
 * A read-only view of a log walk's state: its path, target, parent and base ids, results, ref
 * hooks and resolver, settings, cache, retry count, done and aborted flags, and progress.
 */
package norterex;

import java.util.List;
import java.util.Map;

/** What a log walk knows (WalkContext). */
public interface LogWalkContext {
    RepoPath getSession();

    CommitId getTargetId();

    /**
     * A raw list: this interface does not fix the type of its elements.
     */
    List getResults();

    CommitRewriteView getConfig();

    RefUpdates getHooks();

    RefResolver getOptions();

    CommitId getParentId();

    CommitId getBaseId();

    RefInfo getHeadRef();

    Map getBranchMap();

    RepoSettings getSettings();

    WalkCache getCache();

    SnapshotSource getSnapshotSource();

    RepositoryRoot getIndex();

    WalkFailure getLastResult();

    int getRetryCount();

    boolean isDone();

    boolean isAborted();

    WalkResult getProgress();

    RetryLimit getFailure();

    Object getResultObject();

    ProgressInfo getCurrentStateObject();
}
