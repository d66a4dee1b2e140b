/*
 * Callback that createRootImpl uses to build each root from the parts it gathered, so the caller
 * decides how the RepositoryRoot is constructed.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryRootFactory {
    /**
     * The parameter order differs from the RepositoryRoot constructor: hooks comes after lfsConfig
     * here but after fileSystem there, so implementations must pass each value by name.
     */
    RepositoryRoot createRoot(File target, @Nullable RootType branchType, @NotNull RepositoryState repoType, boolean unmerged, @Nullable CommitInfo headInfo, boolean aggregateDetached, @Nullable BranchRef headBranch,
                              BranchSet branchSet,
                              @Nullable BranchState branchState, @NotNull MergeHeads mergeHeads,
                              @Nullable Reflog reflog, @Nullable MergeInfo mergeInfo, @Nullable TagInfo tagInfo, @NotNull StatusFiles statusFiles, @NotNull RepositoryModel gitRepo,
                              boolean submodules, @Nullable LfsConfig lfsConfig, @Nullable Hooks hooks, @Nullable RootConfig storedConfig,
                              @Nullable String rootName, @Nullable SubmoduleInfo submoduleInfo, org.eclipse.jgit.util.FS fileSystem, boolean readOnly, @Nullable Config config, @Nullable Credentials credentials);
}
