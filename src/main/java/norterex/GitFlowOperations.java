/*
 * Base class for git-flow operations. Its public final entry points (feature, release, support,
 * start-from-tag) pass their arguments to abstract hooks that subclasses implement, then some of
 * them refresh repository state or fetch from a remote. Subclasses also get shared helpers. Naming
 * helpers derive new branch names from existing branch and tag names. Remote helpers prefer a
 * branch's upstream and fall back to the configured default remote. A reconciler handles a local
 * branch that has diverged from its tracked branch. Per-branch base and rewrite markers live in
 * the repository's git config under the "gitflow" section. The config and context fields are fixed
 * at construction, while branch and remote lists are reloaded on every lookup.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GitFlowOperations {
    /**
     * Used by findTrackedRemote to report that the checked branches track different remotes.
     */
    protected static final Logger LOG = LogFactory.getLogger ("norterex.flow.operations");

    /**
     * Section name for every per-branch entry written here. Each entry uses the subsection
     * "branch.<display name>" with keys "base", "baseId" or "rewritten-<old>-<new>".
     */
    private static final String GITFLOW_SECTION = "gitflow";

    /**
     * Strips the feature prefix from the display name, whatever the branch type. For example, with
     * prefix "feature/", "feature/login" gives "login". A name without the prefix comes back
     * unchanged.
     */
    public static String relativeName (@NotNull final RefSpec refName, @NotNull final GitFlowConfig config) {
        final String gitFlowName = refName.getDisplayName();
        final String prefix = config.getFeaturePrefix();

        if (!gitFlowName.startsWith (prefix)) {
            return gitFlowName;
        }
        else {
            return gitFlowName.substring (prefix.length());
        }
    }

    /**
     * Builds the version tag for a hotfix branch by swapping the hotfix prefix for the version tag
     * prefix. For example, with "hotfix/" and "v", the short name "hotfix/1.2.1" becomes tag
     * "v1.2.1". Returns null when the short name lacks the hotfix prefix.
     */
    @Nullable
    public static RefSpec hotfixTag (final RefSpec ref, final GitFlowConfig config) {
        final String oldPrefix = config.getHotfixPrefix();
        final String name = ref.getShortName();

        if (!name.startsWith (oldPrefix)) {
            return null;
        }

        return RefSpec.tag (config.getVersionTagPrefix() + name.substring (oldPrefix.length()));
    }

    /**
     * Unlike hotfixTag, this does not check the prefix. It cuts as many leading characters as the
     * release prefix is long. The caller must pass a branch whose short name starts with that
     * prefix, or the tag name is wrong or substring throws.
     */
    @NotNull
    public static RefSpec releaseTag (@NotNull final RefSpec ref, @NotNull final GitFlowConfig config) {
        return RefSpec.tag (config.getVersionTagPrefix() + ref.getShortName().substring (config.getReleasePrefix().length()));
    }

    /**
     * Counts up from 1 and returns the first "<prefix>-<n>" not in the set. For example, with
     * {"Feature-1", "Feature-2"} it returns "Feature-3", and with an empty set "Feature-1".
     */
    private static String uniqueName (final String prefix, final Set<String> names) {
        int i = 1;
        while (true) {
            final String name = prefix + "-" + i;
            if (!names.contains (name)) {
                return name;
            }
            i++;
        }
    }


    /**
     * Git-flow settings (prefixes, default remote, master and develop branches) read by every
     * naming and remote helper.
     */
    @NotNull
    protected final GitFlowConfig config;
    /**
     * Gives access to the repository, its settings, and the fetch, checkout, reset and delete
     * actions.
     */
    @NotNull
    protected final GitFlowContext context;


    protected GitFlowOperations (@NotNull final GitFlowConfig config, @NotNull final GitFlowContext context) {
        this.config = config;
        this.context = context;
    }

//  Abstract methods:

    public abstract void execute (@NotNull final ProgressOutput output)
        throws RepositoryException;

    /**
     * Hook called only by startFeature, which passes its arguments through unchanged.
     */
    protected abstract RefSpec startBranch (@NotNull final String shortName, @Nullable RefSpec base,
        DivergencePolicy policy, @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException;

    /**
     * Hook called by finishFeature before the repository refresh and the optional fetch of
     * develop.
     */
    protected abstract void finishBranch (@NotNull final RefSpec branch, @Nullable final String upTo,
        @NotNull final IntegrationMethod integrationMethod, final boolean force, final boolean useRemote,
        @NotNull final DivergencePolicy policy, @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException;

    /**
     * Hook called by completeFeature, which refreshes repository state once it returns.
     */
    protected abstract void completeBranch (@NotNull final RefSpec branch, final boolean force,
        final boolean pushBranch, @NotNull final DivergencePolicy policy, final CompleteOptions mergeOptions,
        @Nullable final TagOptions tagOptions, @NotNull final Invoker invoker, @NotNull final ProgressOutput output,
        @Nullable final ErrorHandler errorHandler)
        throws RepositoryException;

    /**
     * Hook called by startRelease. There keepLocal is the negation of the caller's doFetchIfNeeded
     * flag.
     */
    protected abstract RefSpec startTrackedBranch (@NotNull final String shortName,
        @Nullable final RefSpec base, final boolean keepLocal, @NotNull final DivergencePolicy policy,
        @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException;

    /**
     * Hook called by finishRelease, followed by an optional fetch for the master and develop
     * branches.
     */
    protected abstract void finishTrackedBranch (@NotNull final RefSpec branch, final boolean force,
        final boolean pushBranch, @Nullable final RefSpec base, final boolean pushBase,
        final boolean deleteTrackedBranch, final boolean useRemote, @Nullable final String message, @NotNull DivergencePolicy policy,
        @NotNull final FinishOptions mergeOptions, @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException;

    /**
     * Hook called by startSupport with its arguments unchanged.
     */
    protected abstract RefSpec startHotfix (@NotNull final String shortName,
        @Nullable final RefSpec baseRevisionOrNull, final boolean keepLocal,
        @NotNull final DivergencePolicy policy, @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException;

    /**
     * Hook called by finishSupport, whose later fetch is gated on deleteLocal.
     */
    protected abstract void finishHotfix (@NotNull final RefSpec branch, final boolean force,
        final boolean pushBranch, @Nullable final RefSpec base, final boolean pushBase,
        final boolean deleteLocal, @Nullable final String message, @NotNull final DivergencePolicy policy,
        @NotNull final FinishOptions mergeOptions, @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException;

    /**
     * Hook called by startFromTagRef with its arguments unchanged.
     */
    protected abstract RefSpec startFromTag (@NotNull final String newBranchName,
        final @Nullable RevisionSpec tagSpec, boolean push, @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException;

//  Public stuff:

    public final Set<String> listFeatureNames() {
        // Returns local or git-flow branch names that carry the feature prefix, with the prefix
        // removed.
        return namesWithPrefix (config.getFeaturePrefix(), false);
    }

    public final String newFeatureName() {
        // Checks "Feature-<n>" candidates against the prefix-stripped feature names.
        return uniqueName ("Feature", listFeatureNames());
    }

    public final RefSpec startFeature (@NotNull final String shortName, @Nullable final RefSpec baseRevisionOrNull,
        @NotNull final DivergencePolicy policy, @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        return startBranch (shortName, baseRevisionOrNull, policy, invoker, output);
    }

    public final void finishFeature (@NotNull final RefSpec branch, @Nullable final String upTo,
        @NotNull final IntegrationMethod integrationMethod, final boolean force, final boolean useRemote,
        @NotNull final DivergencePolicy policy, @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        finishBranch (branch, upTo, integrationMethod, force, useRemote, policy, invoker, output);

        // Refreshes repository state after the hook has changed branches and before any fetch.
        new RepositoryRefresher (context).refresh();

        // Fetches only when useRemote is set. The remote is the one develop tracks, or the default
        // remote.
        fetchIfNeeded (output, useRemote, config.getDevelopBranch());
    }

    public final void completeFeature (@NotNull final RefSpec branch, final boolean force, final boolean pushBranch,
        @NotNull final DivergencePolicy policy, @NotNull final CompleteOptions mergeOptions, @Nullable final TagOptions tagOptions,
        @NotNull final Invoker invoker, @NotNull final ProgressOutput output,
        @Nullable final ErrorHandler errorHandler)
        throws RepositoryException
    {
        completeBranch (branch, force, pushBranch, policy, mergeOptions, tagOptions, invoker, output, errorHandler);

        new RepositoryRefresher (context).refresh();
    }

    /**
     * Merges local feature names with, when useRemote is set, version tag names with their tag
     * prefix stripped. The set removes duplicates.
     */
    public final Set<String> collectFeatureNames (final boolean useRemote) {
        final Set<String> names = new HashSet<String>();

        names.addAll (namesWithPrefix (config.getFeaturePrefix(), false));

        if (useRemote) {
            names.addAll (namesWithPrefix (config.getVersionTagPrefix(), true));
        }

        return names;
    }

    /**
     * Proposes the next hotfix version from hotfix branch names and version tag names. It falls
     * back to "Hotfix-<n>" when no version is found or the last part is not a number.
     */
    public final String newHotfixName() {
        final Set<String> names = new HashSet<String>();

        names.addAll (namesWithPrefix (config.getHotfixPrefix(), false));
        names.addAll (namesWithPrefix (config.getVersionTagPrefix(), true));

        // A non-null result is treated as a list of parts whose last element is read directly. An
        // empty list would make get(-1) throw.
        final List<Object> list = VersionNames.findHighest (names, 10);

        if (list == null) {
            return uniqueName ("Hotfix", names);
        }

        final int lastIdx = list.size() - 1;
        final Object last = list.get (lastIdx);

        if (!(last instanceof Integer)) {
            return uniqueName ("Hotfix", names);
        }

        // A single number part such as [1] gains ".", 0, ".", 1. A three-part list such as [1,
        // ".", 2] gains ".", 1. Any other length increments the last number, so [1, ".", 2, ".",
        // 3] ends in 4.
        if (lastIdx == 0) {
            list.add (".");
            list.add (0);
            list.add (".");
            list.add (1);
        }
        else if (lastIdx == 2) {
            list.add (".");
            list.add (1);
        }
        else {
            list.set (lastIdx, ((int) last) + 1);
        }

        return VersionNames.join (list);
    }

    /**
     * Passes keepLocal as !doFetchIfNeeded, so asking for a fetch means not keeping the local
     * state.
     */
    public final RefSpec startRelease (@NotNull final String shortName, @Nullable final RefSpec baseRevisionOrNull,
        final boolean doFetchIfNeeded, @NotNull final DivergencePolicy policy,
        @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        return startTrackedBranch (shortName, baseRevisionOrNull, !doFetchIfNeeded, policy, invoker, output);
    }

    public final void finishRelease (@NotNull final RefSpec branch, final boolean force, final boolean pushBranch,
        @Nullable final RefSpec base, final boolean pushBase, final boolean deleteLocal, final boolean useRemote,
        @Nullable final String message, @NotNull final DivergencePolicy policy, @NotNull final FinishOptions mergeOptions,
        @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        finishTrackedBranch (branch, force, pushBranch, base, pushBase, deleteLocal, useRemote, message, policy,
                mergeOptions, invoker, output);

        // Checks master and develop together. A shared tracked remote is used only when both
        // agree; otherwise the default remote is used.
        fetchIfNeeded (output, useRemote, config.getMasterBranch(), config.getDevelopBranch());
    }

    public final void saveGitFlowConfig() {
        // Writes the current in-memory git-flow settings back to the repository.
        GitFlowConfig.save (context.getRepository(), config);
    }

    /**
     * Same as collectFeatureNames but starts from release-prefixed branches.
     */
    public final Set<String> collectReleaseNames (final boolean useRemote) {
        final Set<String> names = new HashSet<String>();

        names.addAll (namesWithPrefix (config.getReleasePrefix(), false));

        if (useRemote) {
            names.addAll (namesWithPrefix (config.getVersionTagPrefix(), true));
        }

        return names;
    }

    /**
     * Proposes the next release version by bumping one part of the highest version among release
     * branches and version tags. Otherwise it falls back to a unique "Release-<n>" name.
     */
    public final String newReleaseName() {
        final Set<String> usedNames = new HashSet<String>();

        usedNames.addAll (namesWithPrefix (config.getReleasePrefix(), false));
        usedNames.addAll (namesWithPrefix (config.getVersionTagPrefix(), true));

        final List<Object> list = VersionNames.findHighest (usedNames, 2);
        final Set<String> allNames = collectReleaseNames (true);

        if (list == null) {
            return uniqueName ("Release", allNames);
        }

        // Picks the third element, or the last when the list is shorter. For example, [1] becomes
        // [2], [1, ".", 2] becomes [1, ".", 3], and in [1, ".", 2, ".", 3] the 2 becomes 3. A
        // non-null list must have at least one element.
        final int partIdx = Math.min (2, list.size() - 1);
        final Object part = list.get (partIdx);

        if (!(part instanceof Integer)) {
            return uniqueName ("Release", allNames);
        }

        list.set (partIdx, ((int) part) + 1);

        return VersionNames.join (list);
    }

    /**
     * Support branches are started through the startHotfix hook.
     */
    public final RefSpec startSupport (@NotNull final String shortName, @Nullable final RefSpec baseRevisionOrNull,
        final boolean keepLocal, @NotNull final DivergencePolicy policy,
        @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        return startHotfix (shortName, baseRevisionOrNull, keepLocal, policy, invoker, output);
    }

    public final void finishSupport (@NotNull final RefSpec branch, final boolean force, final boolean pushBranch,
        @Nullable final RefSpec base, final boolean pushBase, final boolean deleteLocal, @Nullable final String message,
        @NotNull final DivergencePolicy policy, @NotNull final FinishOptions mergeOptions, @NotNull final Invoker invoker,
        @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        finishHotfix (branch, force, pushBranch, base, pushBase, deleteLocal, message, policy, mergeOptions,
                invoker, output);

        // The fetch runs only when deleteLocal is true, since that flag is passed as useRemote.
        fetchIfNeeded (output, deleteLocal, config.getMasterBranch(), config.getDevelopBranch());
    }

    public final Set<String> listSupportNames() {
        return namesWithPrefix (config.getSupportPrefix(), false);
    }

    public final String newSupportName() {
        return uniqueName ("Support", listSupportNames());
    }

    public final RefSpec startFromTagRef (@NotNull final String newBranchName,
        final @Nullable RevisionSpec tagSpec, final boolean push,
        @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        return startFromTag (newBranchName, tagSpec, push, invoker, output);
    }

    /**
     * Reloads the branch list on every call. With remoteBranch set, only tags count. Otherwise a
     * ref counts if it is a local branch or GitFlowConfig accepts it as a git-flow branch. For
     * example, prefix "release/" turns "release/2.0" into "2.0", and refs without the prefix are
     * skipped.
     */
    private Set<String> namesWithPrefix (final String prefix, final boolean remoteBranch) {
        final TrackingResolver branchList = getBranchList();
        final Set<String> names = new HashSet<String>();

        branchList.getBranches().forEach (ref -> {
            final boolean isInteresting =
                remoteBranch && ref.isTag()
                    ||
                !remoteBranch && (ref.isLocalBranch() || GitFlowConfig.isGitFlowBranch (ref, config));

            if (!isInteresting) {
                return;
            }

            final String name = ref.getShortName();

            if (name.startsWith (prefix)) {
                names.add (name.substring (prefix.length()));
            }
        });

        return names;
    }

    /**
     * Plain alias of resolveRemoteBranch.
     */
    @Nullable
    protected final RefSpec getRemoteBranch (@NotNull final RefSpec localBranch) {
        return resolveRemoteBranch (localBranch);
    }

    /**
     * Returns the configured upstream first, but only when it names a remote. Otherwise it tries
     * "<default remote>/<short name>" and returns it only if that ref exists in the freshly loaded
     * branch list. For example, "develop" with no upstream and default remote "origin" yields
     * "origin/develop" if present, else null.
     */
    @Nullable
    protected final RefSpec resolveRemoteBranch (@NotNull final RefSpec localBranch) {
        final TrackingInfo trackingBranch =
            RemoteList
                .load (context.getRepository(), context.getSettings())
                    .getTrackingInfo (localBranch);

        if (trackingBranch != null) {
            final RefSpec result = trackingBranch.getUpstream();

            if (result != null && result.getRemoteName() != null) {
                return result;
            }
        }

        final RefSpec remoteBranch = RefSpec.remoteBranch (config.getDefaultRemote().getName(), localBranch.getShortName());
        final TrackingResolver branchList = getBranchList();

        if (branchList.getBranches().contains (remoteBranch)) {
            return remoteBranch;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the remote that all resolvable branches track. Branches without a tracked ref are
     * skipped. If none track anything, or two track different remotes, it falls back to the
     * default remote. It returns null when no remotes are configured, and throws when the default
     * remote is missing from them.
     */
    @Nullable
    protected final RemoteId findTrackedRemote (final RefSpec... localRefs)
        throws RepositoryException
    {
        Remote trackedRemote = null;

        for (final RefSpec localRef : localRefs) {
            final RefSpec trackedRef = resolveRemoteBranch (localRef);

            if (trackedRef == null) {
                continue;
            }

            final Remote remote = trackedRef.getRemote();

            if (trackedRemote == null) {
                trackedRemote = remote;
            }
            else if (!Remote.isSame (trackedRemote, remote)) {
                // The loop stops at the first mismatch. For example, develop on one remote and
                // master on another ends the search here.
                LOG.debug ("Different tracked remotes are found for branches " + Arrays.asList (localRefs));

                // Fall back to the configured default remote.
                trackedRemote = null;
                break;
            }
        }

        if (trackedRemote != null) {
            return trackedRemote;
        }

        final RemoteList remotes = RemoteList.load (context.getRepository(), context.getSettings());

        if (remotes.getRemotes().isEmpty()) {
            return null;
        }

        final RemoteId defaultRemote = config.getDefaultRemote();

        if (remotes.find (defaultRemote) == null) {
            throw new RepositoryException (
                    "Remote '" + defaultRemote.getName() + "' does not exist.",
                    "The Git-Flow configuration of your repository contains an unknown remote. " +
                        "Reconfigure git-flow to fix this problem.");
        }

        return defaultRemote;
    }

    /**
     * Only for local branches. Unlike resolveRemoteBranch, it builds the name from the display
     * name and does not check that the ref exists.
     */
    protected final RefSpec remoteRefFor (final @NotNull RefSpec ref) {
        AssertUtil.check (ref.isLocalBranch());

        return RefSpec.remoteBranch (config.getDefaultRemote().getName(), ref.getDisplayName());
    }

    /**
     * Does nothing when remote is null or when the tracked ref belongs to a different remote. A
     * local branch is first resolved to its tracked ref, while a remote branch is used as given.
     */
    protected final void fetchTracked (final @NotNull RefSpec localRef, @Nullable RemoteId remote, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        AssertUtil.check (localRef.isLocalBranch() || localRef.isRemoteBranch (false));

        if (remote == null) {
            return;
        }

        final RefSpec trackedRef = localRef.isLocalBranch() ? resolveRemoteBranch (localRef) : localRef;

        if (trackedRef == null || !Objects.equals (trackedRef.getRemote(), remote)) {
            return;
        }

        final Remote trackedRemote = trackedRef.getRemote();

        // Fetches one spec, mapping the branch named by the tracked ref's short name onto the
        // tracked ref's full name.
        context.fetch (
            trackedRemote, Collections.singletonList (
                FetchSpec.create (
                        RefSpec.branch (trackedRef.getShortName()).getFullName(),
                        trackedRef.getFullName(), false
                )
            ),
            true, true, output, ExecutionMode.DEFAULT
        );
    }

    /**
     * A branch with no resolvable tracked ref is left alone. Otherwise the divergence check
     * decides whether to move it.
     */
    protected final void syncWithBase (@NotNull final RefSpec localRef, final boolean force,
        @NotNull final DivergencePolicy policy, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        final RefSpec trackedRef = resolveRemoteBranch (localRef);

        if (trackedRef == null) {
            return;
        }

        reconcileDivergence (localRef, trackedRef, force, policy, output);
    }

    /**
     * Brings a local branch in line with its tracked branch. Equal heads need no work, and a local
     * branch that is only ahead is just reported. A branch that is only behind is fast-forwarded
     * or reset when force or the policy allows, and otherwise this throws. When both sides have
     * their own commits, rewrite detection decides the outcome.
     */
    protected final void reconcileDivergence (@NotNull final RefSpec localRef, @NotNull final RefSpec trackedRef,
        final boolean force, @NotNull final DivergencePolicy policy, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        final GitRepository repository = context.getRepository();
        final CommitId localHead = repository.getCommitId (localRef);
        final CommitId trackedHead = repository.getCommitId (trackedRef);
        final RefSpec head = repository.getCurrentBranch();

        if (localHead.equals (trackedHead)) {
            return;
        }

        output.info ("Branches '" + localRef.getDisplayName() + "' and " + "'" + trackedRef.getDisplayName() + "' have diverged.");

        final CommitDifference difference = CommitDifference.create (repository);

        difference.setLeft (localHead);
        difference.setRight (trackedHead);

        final List<CommitId> localCommits = new ArrayList<CommitId>();
        final List<CommitId> trackedCommits = new ArrayList<CommitId>();

        // Fills the two lists with commits reachable from only one side. These drive the ahead,
        // behind and rewritten cases below.
        difference.collect (localCommits, trackedCommits, null, false, WalkMode.DEFAULT);

        final boolean localAhead = localCommits.size() > 0 && trackedCommits.size() == 0;
        final boolean trackedAhead = localCommits.size() == 0 && trackedCommits.size() > 0;

        if (localAhead) {
            output.info ("And local branch '" + localRef.getDisplayName() + "' is ahead of '" + trackedRef.getDisplayName() + "'.");
        }
        else if (trackedAhead) {
            if (force) {
                output.info ("And local branch '" + localRef.getDisplayName() + "' is behind of '" + trackedRef.getDisplayName() + "'.");
            }
            else if (policy.allowFastForward (localRef, trackedRef)) {
                // Continue
            }
            else {
                output.warning ("And branch '" + localRef.getDisplayName() + "' may be fast-forwarded.");

                throw new RepositoryException (
                        "Branches have diverged.",
                        "Branch '" + localRef.getDisplayName() + "' may be fast-forwarded.");
            }

            // Fast-forward only moves the checked-out branch. A branch that is not checked out has
            // its ref reset to the tracked head instead.
            if (Objects.equals (head, localRef)) {
                context.fastForward (trackedRef, output);
            }
            else {
                context.resetBranch (localRef, trackedHead, null, output);
            }
        }
        else {
            // Each branch's earlier commits tell which side has been rewritten.
            final RepositoryWrapper repositoryWrapper = new RepositoryWrapper (repository.getJGitRepository());
            // A head found among the other branch's earlier commits marks that branch as the
            // rewritten one. Only one side may be rewritten; otherwise this throws below.
            final boolean isRebased =
                RepositoryWrapper.previousCommits (localRef, repositoryWrapper).contains (trackedHead);
            final boolean isRebasedTracked =
                RepositoryWrapper.previousCommits (trackedRef, repositoryWrapper).contains (localHead);

            if (isRebased && !isRebasedTracked) {
                // Returns without changes when a stored marker already records a local commit
                // being rewritten over this tracked head. After markRewritten below, the same
                // heads take this path on the next call.
                if (hasRewrittenCommit (localRef, localCommits, trackedHead)) {
                    return;
                }
                else if (policy.allowLocalRewrite (localRef, trackedRef)) {
                    // Continue
                }
                else {
                    output.warning ("And branch '" + localRef.getDisplayName() + "' may be fast-forwarded.");
                    // The only refusal in this method marked recoverable.
                    throw new RepositoryException (
                            "Branches have diverged.",
                            "Branches need merging first.").asRecoverable();
                }

                // Records localHead over trackedHead without moving either branch. The local
                // rewrite is kept.
                markRewritten (localRef, localHead, trackedHead);
            }
            else if (!isRebased && isRebasedTracked) {
                if (hasRewrittenCommit (localRef, trackedCommits, localHead)) {
                    return;
                }
                else if (policy.allowRemoteRewrite (localRef, trackedRef)) {
                    // Continue
                }
                else {
                    throw new RepositoryException ("Branches have diverged.", "Branches need merging first.");
                }

                if (Objects.equals (head, localRef)) {
                    // For the checked-out branch, this detaches to trackedHead, moves the branch
                    // ref, and checks the branch out again. The ref is therefore never reset while
                    // it is the current branch.
                    context.checkout (
                        new CommitRevision (trackedHead), null, false, false,
                        Invoker.DEFAULT, output, ExecutionMode.DEFAULT);
                    context.resetBranch (localRef, trackedHead, null, output);
                    context.checkout (
                        localRef, null, false, false,
                        Invoker.DEFAULT, output, ExecutionMode.DEFAULT);
                }
                else {
                    context.resetBranch (localRef, trackedHead, null, output);
                }

                // Records trackedHead over localHead, so the tracked-rewrite case is recognised
                // again for these heads.
                markRewritten (localRef, trackedHead, localHead);
            }
            else {
                throw new RepositoryException ("Branches have diverged.", "Branches need merging first.");
            }
        }
    }

    /**
     * Leaves the current branch untouched. With removePublished, the resolved remote branch
     * (possibly null) is passed for deletion too.
     */
    protected final void removeBranch (@NotNull final RefSpec branch, final boolean removePublished,
        @NotNull final Invoker invoker, @NotNull final ProgressOutput output)
        throws RepositoryException
    {
        final GitRepository repository = context.getRepository();
        final RefSpec head = repository.getCurrentBranch();

        if (Objects.equals (branch, head)) {
            return;
        }

        context.deleteBranch (branch, removePublished ? resolveRemoteBranch (branch) : null, output);
    }

    protected final boolean isLocalBranch (@NotNull final RefSpec branch) {
        // Membership test against the freshly loaded branch list.
        return getBranchList().getBranches().contains (branch);
    }

    /**
     * Builds a new resolver on every call, so results reflect the current refs but repeated calls
     * reload them.
     */
    @NotNull
    protected final TrackingResolver getBranchList() {
        final GitRepository repository = context.getRepository();
        return TrackingResolver.load (repository.getJGitRepository(), true);
    }

    /**
     * Uses the base stored in git config, or defaultBase when none is stored. The result must be a
     * local branch that exists; otherwise this throws with a message naming the branch type, e.g.
     * "release".
     */
    @NotNull
    protected final RefSpec resolveBase (@NotNull final RefSpec branch, @NotNull final RefSpec defaultBase,
        @NotNull final String branchType)
        throws RepositoryException
    {
        AssertUtil.check (branch.isLocalBranch());

        RefSpec base = getBaseBranch (branch);

        if (base == null) {
            base = defaultBase;
        }

        if (base.isLocalBranch() && getBranchList().getBranches().contains (base)) {
            return base;
        }
        else {
            throw new RepositoryException (
                "The base '" + base.getDisplayName() + "' doesn't exists locally or is not a branch. " +
                "Can't finish the " + branchType + " branch '" + branch + "'."
            );
        }
    }

    @Nullable
    protected final RefSpec getBaseBranch (RefSpec branch) {
        // Returns only the base branch from the stored pair, dropping the optional commit id.
        final Pair baseConfig = readBaseConfig (branch);

        return baseConfig != null ? (RefSpec) baseConfig.getFirst() : null;
    }

    @Nullable
    @SneakyThrows
    protected final Pair readBaseConfig (RefSpec branch) {
        final GitRepository repository = context.getRepository();
        final StoredConfig config = repository.getConfig();

        try {
            config.load();
        }
        catch (IOException | ConfigInvalidException e) {
            throw new RepositoryException (e);
        }

        final String configName = "branch." + branch.getDisplayName();
        final String baseName = config.getString (GITFLOW_SECTION, configName, "base");

        if (baseName == null) {
            return null;
        }

        final String baseIdString = config.getString (GITFLOW_SECTION, configName, "baseId");
        final CommitId baseId =
            baseIdString != null && ObjectIds.isValid (baseIdString)
                ? ObjectIds.parse (baseIdString) : null;
        return new Pair (RefSpec.branch (baseName), baseId);
    }

    /**
     * Removes the branch's whole subsection, so base, baseId and every rewritten marker go at
     * once, then saves. It works on the config as last loaded and does not reload first.
     */
    @SneakyThrows
    protected final void clearBaseConfig (@NotNull final RefSpec branch) {
        final GitRepository repository = context.getRepository();
        final StoredConfig config = repository.getConfig();

        config.unsetSection (GITFLOW_SECTION, "branch." + branch.getDisplayName());

        try {
            config.save();
        }
        catch (IOException e) {
            throw new RepositoryException (e);
        }
    }

    /**
     * A non-null base stores its display name and, when saveRevision is set and the commit
     * resolves, its hash. An earlier baseId is not removed in the other cases. A null base unsets
     * only "base" and leaves baseId in place.
     */
    @SneakyThrows
    protected final void writeBaseConfig (@NotNull final RefSpec branch, @Nullable final RefSpec base,
        final boolean saveRevision)
    {
        final GitRepository repository = context.getRepository();
        final StoredConfig config = repository.getConfig();

        if (base != null) {
            config.setString (GITFLOW_SECTION, "branch." + branch.getDisplayName(), "base", base.getDisplayName());

            if (saveRevision) {
                final CommitId baseId = repository.findCommitId (base);

                if (baseId != null) {
                    config.setString (GITFLOW_SECTION, "branch." + branch.getDisplayName(), "baseId", baseId.getHash());
                }
            }
        }
        else {
            config.unset (GITFLOW_SECTION, "branch." + branch.getDisplayName(), "base");
        }

        try {
            config.save();
        }
        catch (IOException e) {
            throw new RepositoryException (e);
        }
    }

    /**
     * Each call adds one key per old/new pair, so markers build up until clearBaseConfig removes
     * the subsection.
     */
    @SneakyThrows
    protected final void markRewritten (@NotNull final RefSpec branch, @NotNull final CommitId oldId,
        @NotNull final CommitId newId)
    {
        final GitRepository repository = context.getRepository();
        final StoredConfig config = repository.getConfig();

        // Remembers that the branch moved from oldId to newId by a rewrite.
        config.setString (GITFLOW_SECTION, "branch." + branch.getDisplayName(), "rewritten-" + oldId.getHash() + "-" + newId.getHash(), "true");

        try {
            config.save();
        }
        catch (IOException e) {
            throw new RepositoryException (e);
        }
    }

    /**
     * True when any listed commit has a marker pointing at the given head. An empty list gives
     * false.
     */
    private boolean hasRewrittenCommit (@NotNull final RefSpec branch, @NotNull final List<CommitId> localCommits,
        @NotNull final CommitId trackedHead)
    {
        for (final CommitId commit : localCommits) {
            if (isRewritten (branch, commit, trackedHead)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the config as it stands in memory, without reloading. Only the exact string "true"
     * counts, so a missing key gives false.
     */
    private boolean isRewritten (@NotNull final RefSpec branch, @NotNull final CommitId oldId,
        @NotNull final CommitId newId)
    {
        final GitRepository repository = context.getRepository();
        final StoredConfig config = repository.getConfig();
        final String marker =
            config.getString (
                GITFLOW_SECTION,
                "branch." + branch.getDisplayName(),
                "rewritten-" + oldId.getHash() + "-" + newId.getHash()
            );

        return "true".equals (marker);
    }

    /**
     * Does nothing unless useRemote is set and a remote is found. findTrackedRemote can throw when
     * the configured default remote does not exist.
     */
    private void fetchIfNeeded (@NotNull final ProgressOutput output, final boolean useRemote, final RefSpec... checkBranches)
        throws RepositoryException
    {
        if (!useRemote) {
            return;
        }

        final RemoteId remote = findTrackedRemote (checkBranches);

        if (remote == null) {
            return;
        }

        new RepositoryRefresher (context).fetch (remote, output);
    }
}
