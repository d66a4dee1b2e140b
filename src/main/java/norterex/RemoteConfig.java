package norterex;

import org.jetbrains.annotations.Nullable;

/** The branches of a repository with their remote branches; {@link RepositoryModel} is one. */
public interface RemoteConfig {
    /** Null when HEAD is detached. */
    @Nullable
    RefSpec getCurrentRef();

    /** The remote and its remote-tracking branch of ref's name (if sameName), on remote or any; existing if asked. */
    @Nullable
    Pair<String, RemoteRef> findRemoteBranch(RefSpec ref, @Nullable String remote, boolean sameName, boolean existing);

    @Nullable
    RemoteBranchInfo getTrackingInfo(RefSpec ref);
}
