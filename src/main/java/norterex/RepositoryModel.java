/*
 * Answers branch and tracking questions for one repository by combining its JGit Config with a
 * BranchResolver that maps refs to commits. findBranch does the core work: it resolves the
 * branch's commit, then reads that branch's configured tracking branch to find the upstream and
 * its commit. containsBranch, getTrackingInfo and getEntries all go through findBranch.
 * findRemoteBranch builds remote-tracking ref names from the configured remotes. The shared empty
 * instance has no config or resolver, so every lookup on it finds nothing.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches of a repository as its configuration and refs describe them; the entries are the
 * branches that have a configuration section.
 */
public final class RepositoryModel implements RemoteConfig {
    /**
     * Shared by every caller of empty(); with all three fields null, each query returns null,
     * false or an empty list.
     */
    private static final RepositoryModel EMPTY = new RepositoryModel(null, null, null);

    @Nullable
    private final File dir;
    @Nullable
    private final Config config;
    @Nullable
    private final BranchResolver branches;

    private RepositoryModel(@Nullable File dir, @Nullable Config config, @Nullable BranchResolver branches) {
        this.dir = dir;
        this.config = config;
        this.branches = branches;
    }

    @NotNull
    public static RepositoryModel empty() {
        return EMPTY;
    }

    /** A null directory, as for a bare repository, leaves the model without a working tree. */
    @NotNull
    public static RepositoryModel create(@Nullable File dir, @NotNull Config config, @NotNull BranchResolver branches,
                                         @NotNull StatusFilter filter) {
        // The filter argument is not kept; only dir, config and branches reach the model.
        return new RepositoryModel(dir, config, branches);
    }

    /** Null when the branch does not exist. */
    @Nullable
    public BranchInfo findBranch(@NotNull BranchRef branch) {
        // A branch the resolver cannot resolve yields null before the config is read at all.
        final CommitId commit = branches != null ? branches.findRef(branch) : null;
        if (commit == null) {
            return null;
        }
        // Only local branches under refs/heads/ read a tracking branch; BranchConfig is looked up
        // by the branch's display name.
        final String tracking = config != null && branch.getName().startsWith(Constants.R_HEADS)
                                ? new BranchConfig(config, branch.getDisplayName()).getRemoteTrackingBranch() : null;
        // A tracking value that RefSpec.of does not turn into a BranchRef gives no upstream.
        final BranchRef upstream = tracking != null && RefSpec.of(tracking) instanceof BranchRef ref ? ref : null;
        // The upstream commit stays null when there is no upstream or the resolver cannot find it.
        return new BranchInfo(branch, commit, upstream, upstream != null ? branches.findRef(upstream) : null);
    }

    public boolean containsBranch(@NotNull BranchRef branch) {
        return findBranch(branch) != null;
    }

    /** The configuration of the current branch, or null when HEAD is detached. */
    @Nullable
    public BranchConfig getBranchConfig() {
        // Null when there is no current branch or no config.
        final BranchRef current = branches != null ? branches.getCurrentBranch() : null;
        return current != null && config != null ? new BranchConfig(config, current.getDisplayName()) : null;
    }

    @Override
    @Nullable
    public RefSpec getCurrentRef() {
        return branches != null ? branches.getCurrentBranch() : null;
    }

    @Override
    @Nullable
    public Pair<String, RemoteRef> findRemoteBranch(@NotNull RefSpec ref, @Nullable String remote,
                                                             boolean sameName, boolean existing) {
        // Only same-name lookups are handled; any other request, or a model without config or
        // resolver, finds nothing.
        if (!sameName || config == null || branches == null) {
            return null;
        }
        // A given remote is the only one tried; otherwise every remote section of the config is
        // tried in turn.
        for (String name : remote != null ? java.util.Set.of(remote) : config.getSubsections(ConfigConstants.CONFIG_REMOTE_SECTION)) {
            // For a display name main and remote origin, the candidate is
            // refs/remotes/origin/main.
            final BranchRef candidate = (BranchRef) RefSpec.of(Constants.R_REMOTES + name + "/" + ref.getDisplayName());
            final CommitId commit = branches.findRef(candidate);
            // With existing false, the first candidate is returned even without a commit; with
            // existing true, remotes whose ref is missing are skipped.
            if (commit != null || !existing) {
                return new Pair<>(name, new RemoteRef(candidate, commit));
            }
        }
        return null;
    }

    @Override
    @Nullable
    public RemoteBranchInfo getTrackingInfo(@NotNull RefSpec ref) {
        // Refs that are not BranchRefs have no tracking info.
        final BranchInfo info = ref instanceof BranchRef branch ? findBranch(branch) : null;
        return info != null && info.upstream() != null
               ? new RemoteBranchInfo(info.upstream(), new RemoteRef(info.upstream(), info.upstreamCommit())) : null;
    }

    /** The working-tree directory the model was made for. */
    @Nullable
    public File getGitDir() {
        return dir;
    }

    @NotNull
    public Iterable<RepositoryEntry> getEntries() {
        final List<RepositoryEntry> entries = new ArrayList<>();
        if (config != null) {
            for (String name : config.getSubsections(ConfigConstants.CONFIG_BRANCH_SECTION)) {
                // Each branch section name becomes a local branch ref; sections whose branch no
                // longer resolves are skipped.
                final BranchInfo branch = findBranch((BranchRef) RefSpec.of(Constants.R_HEADS + name));
                if (branch != null) {
                    entries.add(branch);
                }
            }
        }
        return entries;
    }
}
