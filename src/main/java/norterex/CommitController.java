/*
 * Decides whether the commit action applies to a selected change node, then sends each commit
 * request through a chain of checks before the real work runs. Depending on the repository state,
 * the chain first hands off to a rebase step or asks about a detached HEAD, then handles merging,
 * asks about committing to a Git-Flow master branch, and handles cherry-picking and reverting. The
 * final step either queues a task on the host's task queue or opens a commit dialog. That dialog's
 * message suggestions are built from the template, pending, rebase or merge messages and the
 * message history. Helper callbacks re-enter through the package-private commitChecked, doCommit
 * and commitWithState. Pending messages are shared through the message store.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitController extends CommitActionBase {
    /**
     * Uses the same three status sets that isCommitVisible checks, with both boolean flags off.
     */
    public static CommitSettings createDefaultOptions() {
        return new DefaultCommitSettings(stagedStatuses, unmergedStatuses, specialStatuses, false, false);
    }

    // Returns the first result that has a first value; otherwise the first second value found is kept.
    @NotNull
    public static Pair runChecks(@Nullable CheckConfiguration configuration) {
        // A null configuration gives a pair with both values null, the same result as a
        // configuration whose checks all pass without a message.
        if (configuration == null) {
            return new Pair(null, null);
        }
        String firstMessage = null;
        // Checks run in configuration order, and the remaining checks are skipped as soon as one
        // returns a first value.
        for (CheckDefinition check : configuration.getChecks()) {
            Pair result = CheckRunner.run(check.getName(), check.getArgument());
            if (result.getFirst() != null) {
                return result;
            }
            // Only the earliest message is kept: if check A returns (null, "warn A") and check B
            // returns (null, "warn B"), the result is (null, "warn A").
            if (result.getSecond() != null && firstMessage == null) {
                firstMessage = (String) result.getSecond();
            }
        }
        return new Pair(null, firstMessage);
    }

    /**
     * Read by commitChecked. When false, an empty file set only produces an information message.
     * When true and a repository root is known, a confirmation dialog offers to create an empty
     * commit.
     */
    private static final BooleanProp allowEmptyCommits = new @QPropDescB(
            key = "commit.allowToCreateEmpty",
            def = false,
            needsRestart = false,
            desc = "If `true`, the user can create empty commits."
    ) AllowEmptyCommitsOption();
    /**
     * These three status sets decide, in isCommitVisible, whether a node with files offers the
     * commit action.
     */
    private static final Set stagedStatuses = StagedStatusType.setOf(StagedStatusType.ADDED, StagedStatusType.MODIFIED, StagedStatusType.REMOVED);
    private static final Set unmergedStatuses = UnmergedStatusType.setOf(UnmergedStatusType.DELETED_BY_US, UnmergedStatusType.DELETED_BY_THEM, UnmergedStatusType.BOTH_ADDED, UnmergedStatusType.BOTH_MODIFIED);

    private static final Set specialStatuses = SpecialStatusType.setOf(new SpecialStatusType[] {
            SpecialStatusType.TYPE_CHANGED,
            SpecialStatusType.RENAMED
    });

    /**
     * Supplies the task runner for queued commits and the ref sorting, grouping and filter used by
     * createCommitContext.
     */
    final CommitOptions options;
    private final CommitFileProvider commitFileProvider;
    /**
     * Read by doCommit for the pending message, and passed to every commit dialog that doCommit
     * and commitWithState open.
     */
    final CommitMessageStore messageStore;
    private final GitStatusProvider gitStatusProvider;
    final CommitService commitService;

    public CommitController(
            CommitOptions options,
            @NotNull CommitFileProvider commitFileProvider,
            @NotNull CommitHost host,
            @NotNull CommitMessageStore messageStore,
            @NotNull GitStatusProvider gitStatusProvider,
            @NotNull CommitService commitService) {
        // The base class keeps the host, which provides the task queue, the error handler and the
        // preferences used below.
        super(host);
        this.options = options;
        this.commitFileProvider = commitFileProvider;
        this.messageStore = messageStore;
        this.gitStatusProvider = gitStatusProvider;
        this.commitService = commitService;
    }

    @Override
    public boolean isCommitVisible(@NotNull ChangeNode node) {
        // A status that names a file always shows the action. A node with files shows it only if
        // some file has a staged, unmerged or special status from the static sets. A node without
        // files shows it only when it has a selection.
        NodeStatus nodeStatus = node.getStatus();
        if (nodeStatus.getFile() != null) {
            return true;
        }

        NodeFiles nodeFiles = node.getFiles();
        if (nodeFiles.getCount() > 0) {
            return nodeFiles.hasStagedStatus(stagedStatuses)
                   || nodeFiles.hasUnmergedStatus(unmergedStatuses)
                   || nodeFiles.hasSpecialStatus(specialStatuses);
        }

        return node.getSelection() != null;
    }

    @Override
    public boolean hasCommittableChanges(@NotNull ChangeNode node) {
        // Unlike isCommitVisible, any file entry counts here, whatever its status.
        NodeFiles nodeFiles = node.getFiles();
        if (nodeFiles.getCount() > 0) {
            return true;
        }
        return node.getStatus().getFile() != null;
    }

    @Override
    public void performCommit(@NotNull ChangeNode node) {
        // Takes one of three routes: a single status file, a set of node files, or the whole
        // repository of the node.
        ErrorHandler errorHandler = host.getErrorHandler();

        NodeStatus status = node.getStatus();
        if (status.isSingleFile()) {
            NodeFile statusFile = status.getFile();
            // A single-file status without a file ends the commit silently.
            if (statusFile == null) return;

            commitChange(statusFile.getTarget(), errorHandler);
        } else {
            NodeFiles files = node.getFiles();
            // The repositories of the selected entries drive the state checks, and commitSelection
            // only runs once every confirmation has passed.
            if (files.getCount() > 0) {
                Set selectedNodes = collectSelectedNodes(node);
                Runnable action = () -> commitSelection(files, errorHandler);
                // The target is null here, so handleSpecialState treats the selection as not being
                // a root commit and shows the "all staged changes" warning.
                checkAndCommit(null, selectedNodes, errorHandler, action);
            } else {
                // With no files, the whole working tree of the node's repository is committed.
                commitChange(toChange(node.getRepository()), errorHandler);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Skips checkAndCommit, so no rebase, merge, detached-HEAD or Git-Flow prompts are shown
     * before the task is queued with the given message.
     */
    public void commitWithMessage(@NotNull RepositoryRoot root, @Nullable String message, @NotNull ErrorHandler errorHandler) {
        startCommit(new RepoTarget(root, FilePath.ROOT), message, errorHandler);
    }

    private CommitTarget toChange(RepositoryRoot root) {
        // FilePath.ROOT makes the target cover the whole working tree of the repository.
        return new RepoTarget(root, FilePath.ROOT);
    }

    private void commitChange(CommitTarget target, ErrorHandler handler) {
        RepositoryRoot root = target.getRepository();
        // Only the target's own repository is checked for rebase, merge, detached-HEAD and
        // Git-Flow conditions.
        checkAndCommit(target, Collections.singleton(root), handler, () ->
                startCommit(target, null, handler));
    }

    private void startCommit(CommitTarget target, @Nullable String message, ErrorHandler handler) {
        // The commit runs later, through the queued CommitTask on the options' runner, not on this
        // call.
        host.getTaskQueue().submit(new CommitTask(
                this,
                target,
                commitService,
                options.getRunner(),
                target,
                message,
                handler));
    }

    private void commitSelection(NodeFiles files, ErrorHandler handler) {
        // The root is set only when every file belongs to one repository. With several
        // repositories it stays null, and commitPreparedFiles then commits without a pending
        // message or the empty-commit option.
        Set repos = RepoTarget.repositoriesOf(files.getRepos());
        RepositoryRoot root;
        if (repos.size() == 1) {
            root = (RepositoryRoot) repos.iterator().next();
        } else {
            root = null;
        }

        // The collector records hasMarkedForRemoval while FileSet.collectFrom gathers the files,
        // so the flag must be read after that call.
        FileCollector fileCollector = new FileCollector(this);
        FileSet fileSet = FileSet.collectFrom(files, fileCollector);

        if (!fileCollector.hasMarkedForRemoval) {
            // If any collected file is marked for removal, a question dialog explains that such
            // files must be committed as staged changes from the root, and RemovedFilesCommit
            // carries out the chosen answer.
            commitPreparedFiles(fileSet, root, handler);
        } else {
            QuestionDialogs.create("sgCommitLocalExistingFilesMarkedForRemoval",
                            DialogIds.get(),
                            "Local existing files marked for removal have to be committed as staged changes from the working tree root.",
                            "Git does not allow to commit them individually.",
                            false,
                            handler)
                    .show(new RemovedFilesCommit(
                            this,
                            fileCollector,
                            fileSet,
                            root,
                            handler));
        }
    }

    private void commitPreparedFiles(FileSet fileSet, @Nullable RepositoryRoot root, ErrorHandler handler) {
        // With no single repository, the commit goes straight to commitChecked with an empty
        // missing set and no status reload. Otherwise a MessageCommit task is queued for the root.
        if (root == null) {
            commitChecked(null, fileSet, FileSet.EMPTY, false, null, new CommitParams(), handler);
        } else {
            host.getTaskQueue().submit(new MessageCommit(
                    this,
                    root,
                    options.getRunner(),
                    root,
                    fileSet));
        }
    }

    /**
     * Order of checks: rebasing comes first and hands the continuation to handleRebase, otherwise
     * the detached-HEAD prompt comes first. Next, merging goes to handleSpecialState and skips the
     * Git-Flow prompt. Then Git-Flow is confirmed, followed by cherry-pick and revert. For
     * example, a cherry-picking repository with Git-Flow configured passes the detached-HEAD and
     * Git-Flow prompts and then reaches SpecialStateCommit, so action never runs.
     */
    private void checkAndCommit(final @Nullable CommitTarget target, final Set repositoryRoots,
                                final ErrorHandler handler, final Runnable action) {
        Runnable confirmedAction = () -> {
            // A merge in any of the roots takes priority over every later check.
            if (containsState(repositoryRoots, MergeState.MERGING)) {
                handleSpecialState(MergeState.MERGING, repositoryRoots, target, handler);
                return;
            }

            confirmCommitToBranch(repositoryRoots, handler, () -> {
                if (containsState(repositoryRoots, MergeState.CHERRY_PICKING)) {
                    handleSpecialState(MergeState.CHERRY_PICKING, repositoryRoots, target, handler);
                    return;
                }
                if (containsState(repositoryRoots, MergeState.REVERTING)) {
                    handleSpecialState(MergeState.REVERTING, repositoryRoots, target, handler);
                    return;
                }
                action.run();
            });
        };

        if (containsState(repositoryRoots, MergeState.REBASING)) {
            handleRebase(repositoryRoots, handler, confirmedAction);
        } else {
            confirmDetachedHead(repositoryRoots, handler, confirmedAction);
        }
    }

    private void confirmCommitToBranch(Set selection, ErrorHandler handler, final Runnable onConfirm) {
        // Only the first root whose Git-Flow config exists and is not ignored shows a dialog, so
        // at most one dialog appears and onConfirm is left to GitFlowConfirmed. If no root
        // qualifies, onConfirm runs at once.
        for (Object o : selection) {
            RepositoryRoot root = (RepositoryRoot) o;
            GitFlowConfig gitFlowConfig = root.getGitFlowConfig();
            if (gitFlowConfig == null) continue;
            if (!GitFlowConfig.isIgnored(root)) {
                new ConfirmDialog("sgCommitDirectlyTo",
                        DialogIds.get(),
                        "Do you want to commit directly to '" + gitFlowConfig.getMasterBranch() + "'?",
                        "You have Git-Flow configured and committing to the Git-Flow master branch should not happen directly but only with the help of the Git-Flow commands and merging.\n\nIf in doubt, please contact your administrator.",
                        "Commit Anyway",
                        true,
                        handler)
                        .show(new GitFlowConfirmed(
                                this,
                                onConfirm));
                return;
            }
        }
        onConfirm.run();
    }

    final void commitChecked(@Nullable RepositoryRoot root,
                             FileSet fileSet,
                             FileSet missingFileSet,
                             boolean reloadGitStatus,
                             @Nullable String message,
                             @NotNull CommitParams params,
                             ErrorHandler handler) {
        // Guards against an empty file set before the commit dialog is opened.
        if (fileSet.isEmpty()) {
            // Without a single repository root, or with empty commits disallowed, the user only
            // gets an information message and nothing is committed.
            if (root == null || !allowEmptyCommits.getValue()) {
                UpdateMessages.showInformation(
                        "sgCommitNoFilesFoundNotAllowEmpty",
                        DialogIds.get(),
                        "There is nothing to commit.",
                        "Neither staged files nor locally changed files were found.",
                        false,
                        handler);
                return;
            }

            // EmptyCommitConfirmed receives every argument unchanged, so confirming can continue
            // the commit with the same state.
            new ConfirmDialog(
                    DialogType.QUESTION,
                    "sgCommitNoFilesFoundAllowEmpty",
                    DialogIds.get(),
                    "There is nothing to commit.",
                    "Neither staged files nor locally changed files were found.\n"
                            + "\n"
                            + "However, if it is intentional to create an empty commit, you may proceed.",
                    "Create Empty Commit",
                    Translator.getIcon(),
                    false,
                    handler)
                    .show(new EmptyCommitConfirmed(this,
                            root,
                            fileSet,
                            missingFileSet,
                            reloadGitStatus,
                            message,
                            params,
                            handler));
            return;
        }

        doCommit(root, fileSet, missingFileSet, reloadGitStatus, message, params, handler);
    }

    final void doCommit(@Nullable RepositoryRoot root,
                        FileSet fileSet,
                        FileSet missingFileSet,
                        boolean reloadGitStatus,
                        @Nullable String message,
                        @NotNull CommitParams params,
                        ErrorHandler handler) {
        // If filtering the set leaves nothing and the missing set covers exactly the same
        // repositories, the file set is replaced by FileSet.EMPTY.
        if (FileSet.filter(fileSet, true, true).isEmpty()
            && hasSameFiles(missingFileSet, fileSet)) {
            fileSet = FileSet.EMPTY;
        }

        // The pending message is captured before the dialog opens and handed to CommitCompleted,
        // which receives it separately from the dialog.
        String previousMessage = null;
        if (root != null) {
            previousMessage = messageStore.getPendingMessage(root);
        }

        // The reload flag becomes the dialog's applyChangesFlag. With merge false and
        // canContinueRebase true, this dialog always gets the initial-message flag.
        CommitDialog dialog = createCommitDialog(
                missingFileSet,
                fileSet,
                reloadGitStatus,
                false,
                messageStore,
                root,
                true,
                message,
                params,
                handler);
        dialog.open(new CommitCompleted(
                this,
                dialog,
                root,
                missingFileSet,
                previousMessage));
    }

    private void handleSpecialState(MergeState mergeState, Set repositoryRoots,
            @Nullable CommitTarget target, ErrorHandler handler) {
        String stateTitle = mergeState.getDisplayName();

        // Commits in a merge, cherry-pick or revert state are limited to exactly one repository,
        // and anything else ends with an error message.
        if (repositoryRoots.size() != 1) {
            UpdateMessages.showError("sgCommitMultipleMergingOrCherryPicking", "Commit",
                    "Can't commit to multiple repositories in '" + stateTitle + "' state.",
                    "Please perform individual commits for repositories in '" + stateTitle + "' state.",
                    false,
                    handler);
            return;
        }

        String warning;
        // Only a target whose params mark it as a root commit gets no warning. A null target or a
        // file selection gets the warning.
        if (target != null && target.getParams().isRoot()) {
            warning = null;
        } else {
            warning = "All staged changes have been selected for commit, as this is necessary in '" + stateTitle + "' state.";
        }

        // The commit always targets the whole repository root, whatever was selected.
        CommitTarget change = toChange((RepositoryRoot) repositoryRoots.iterator().next());

        host.getTaskQueue().submit(new SpecialStateCommit(
                this,
                change,
                commitService,
                options.getRunner(),
                mergeState,
                repositoryRoots,
                warning,
                handler));
    }

    private void handleRebase(Set repositoryRoots, ErrorHandler handler, Runnable handleCompleted) {
        // Rebase handling needs exactly one root, and more than one only produces an error
        // message.
        if (repositoryRoots.size() != 1) {
            UpdateMessages.showError("sgCommitMultipleRebasing", DialogIds.get(),
                    "Can't commit to repositories in 'rebasing' state.",
                    "Please continue or abort the rebase.",
                    false,
                    handler);
            return;
        }

        RepositoryRoot root = (RepositoryRoot) repositoryRoots.iterator().next();
        // The continuation built by checkAndCommit is handed to RebaseCommit as handleCompleted
        // rather than being run here.
        new RebaseCommit(
                this,
                root,
                gitStatusProvider,
                messageStore,
                host,
                null,
                handler,
                handleCompleted,
                handler)
                .start();
    }

    private void confirmDetachedHead(Set repositoryRoots,
                                     ErrorHandler handler,
                                     Runnable handleCompleted) {
        boolean detachedHead = false;
        for (Object o : repositoryRoots) {
            RepositoryRoot root = (RepositoryRoot) o;
            // A root counts as detached when it has a head id but no current branch. A root
            // without a head id never counts.
            if (root.getHeadId() != null && root.getCurrentBranch() == null) {
                detachedHead = true;
                break;
            }
        }

        // If no root is detached the continuation runs at once. Otherwise a single dialog covers
        // all roots, and DetachedHeadConfirmed receives the continuation.
        if (!detachedHead) {
            handleCompleted.run();
        } else {
            new ConfirmDialog("sgCommitToDetachedHead",
                    DialogIds.get(),
                    "Do you want to commit to a detached HEAD?",
                    "The repository HEAD currently does not point to branch, but directly refers to a commit (SHA). When committing, the newly created commit will only be reachable by its SHA and hence may get lost easily.\n\nInstead of committing now, you should first create a branch for your current HEAD and commit afterwards.",
                    "Commit Anyway",
                    true,
                    handler)
                    .show(new DetachedHeadConfirmed(
                            this,
                            handleCompleted));
        }
    }

    final void commitWithState(MergeState state,
                               FileSet fileSet,
                               RepositoryRoot root,
                               @NotNull CommitMessageStore messageStore,
                               @Nullable String initMessage,
                               ErrorHandler handler) {
        // The missing set starts as a copy of the file set, so both cover the same repositories.
        FileSet missingFileSet = FileSet.copyOf(fileSet);
        CommitParams params = new CommitParams();
        params.setState(state);
        // The merge flag is set only for a merge. canContinueRebase is false, so the dialog gets
        // no initial-message flag.
        CommitDialog dialog = createCommitDialog(missingFileSet, fileSet, true, state == MergeState.MERGING, this.messageStore, root, false, initMessage, params, handler);
        // The messageStore argument goes to StateCommitCompleted, while the dialog was given
        // this.messageStore.
        dialog.open(new StateCommitCompleted(
                this,
                dialog,
                root,
                messageStore,
                state,
                fileSet));
    }

    private CommitDialog createCommitDialog(@NotNull FileSet missingFileSet,
                                            @NotNull FileSet fileSet,
                                            boolean applyChangesFlag,
                                            boolean merge,
                                            @NotNull CommitMessageStore messageStore,
                                            @Nullable RepositoryRoot root,
                                            boolean canContinueRebase,
                                            @Nullable String initMessage,
                                            @NotNull CommitParams params,
                                            @NotNull ErrorHandler handler) {
        // Params record the root, the repositories of both file sets and the merge flag before the
        // dialog is created.
        params.setDetails(root, mergeFileSets(fileSet, missingFileSet).getRepos(), merge);
        List messageCompletions = new ArrayList();

        // Suggestions are added in this order: pending message (only without a template),
        // template, then a rebase or merge-type message, then history.
        String templateMessage = null;
        if (root != null) {
            templateMessage = root.getCommitTemplate();
        }

        if (templateMessage == null && root != null) {
            String pendingMessage = messageStore.getPendingMessage(root);
            if (pendingMessage != null) {
                // With no template, the pending message is also stored as the template message of
                // the repository.
                messageStore.setTemplateMessage(root, pendingMessage);
                messageCompletions.add(new Pair("Pending Message", pendingMessage));
            }
        }
        if (templateMessage != null) {
            messageCompletions.add(new Pair("Template", templateMessage));
        }

        String rebaseMessage = null;
        if (root != null) {
            RebaseInfo rebaseInfo = root.getRebaseInfo();
            // Rebase info takes precedence: a merge-heads message is only considered when there is
            // no rebase info.
            if (rebaseInfo != null) {
                rebaseMessage = rebaseInfo.getMessage();
                if (rebaseMessage != null) {
                    messageCompletions.add(new Pair("Rebase Message", rebaseMessage));
                }
            } else {
                String branchMessage = root.getMergeHeads().getMergeMessage();
                if (branchMessage != null) {
                    MergeState state = root.getRepoType();
                    String key;
                    // The suggestion label follows the repository state, and any state other than
                    // cherry-picking or reverting is labelled as a merge message.
                    if (state == MergeState.CHERRY_PICKING) {
                        key = "Cherry-Picking Message";
                    } else if (state == MergeState.REVERTING) {
                        key = "Reverting Message";
                    } else {
                        key = "Merge Message";
                    }
                    messageCompletions.add(new Pair(key, branchMessage));
                }
            }
        }

        if (root != null) {
            // Each history entry is labelled by its normalized one-line form and keeps the full
            // text as its value. Entries that normalize to an empty string are dropped.
            for (Object o : messageStore.getMessageHistory(root)) {
                String historicMessage = (String) o;
                String normalized = CommitMessageStore.normalizeMessage(historicMessage);
                if (normalized.length() > 0) {
                    messageCompletions.add(new Pair(normalized, historicMessage));
                }
            }
        }

        CommitContext context = createCommitContext(root);
        // Evaluates to true only when the dialog is not a merge and canContinueRebase is set:
        // doCommit passes (false, true), and commitWithState passes false for canContinueRebase.
        boolean hasInitialMessage = !merge && canContinueRebase;
        return new CommitDialog(
                fileSet,
                missingFileSet,
                applyChangesFlag,
                merge,
                hasInitialMessage,
                initMessage,
                messageStore,
                messageCompletions,
                commitService.getConfiguration(),
                commitFileProvider,
                root,
                context,
                params,
                host.getPreferences(),
                commitService.getMonitor(),
                handler);
    }

    @Nullable
    private CommitContext createCommitContext(@Nullable RepositoryRoot root) {
        if (root == null) {
            return null;
        }
        RemoteConfig remotes = root.getGitRepo();

        RefSpec refSpec = remotes.getCurrentRef();
        if (refSpec == null) {
            return null;
        }

        // A remote branch found by findRemoteBranch wins. The tracking info is only used when that
        // lookup returned null.
        Pair remoteRefUpdate = remotes.findRemoteBranch(refSpec, null, true, true);
        RefSpec remoteRefSpec = null;
        RemoteRef remoteRef = null;
        if (remoteRefUpdate != null) {
            remoteRefSpec = refSpec;
            remoteRef = (RemoteRef) remoteRefUpdate.getSecond();
        }

        RemoteBranchInfo branchInfo = remotes.getTrackingInfo(refSpec);
        if (remoteRefUpdate == null && branchInfo != null) {
            remoteRefSpec = branchInfo.getRefSpec();
            remoteRef = branchInfo.getRef();
        }

        if (remoteRefSpec == null) {
            return null;
        }

        RefFilter filter = new RefFilter();
        filter.add(remoteRefSpec);

        // The ref collection covers only HEAD of this one root, using the sorting, grouping and
        // filter from the options.
        RefCollection collection = RefCollection.create(
                Collections.singletonMap(root, Collections.singletonList(RefSpec.HEAD)),
                true,
                options.getRefSorting(),
                options.getRefGrouping(),
                options.getRefFilter());

        return new CommitContext(remoteRef, filter, collection);
    }

    private static String filterMessage(@Nullable String body, @NotNull CommitDialog dialog, @NotNull MessageFilter filter) {
        // If the body is null, or no body line matches the filter, the dialog message is returned
        // unchanged.
        String message = dialog.getMessage();
        if (body == null) {
            return message;
        }

        boolean filtered = false;
        for (String line : StringUtils.split(body, false)) {
            if (filter.matches(line)) {
                filtered = true;
                break;
            }
        }
        if (!filtered) {
            return message;
        }

        StringBuilder buffer = new StringBuilder();
        // Otherwise every message line that matches is dropped and the rest are joined with "\n".
        // For example, with a filter matching only "Signed x", the message "a\nSigned x\nb"
        // becomes "a\nb".
        for (String line : StringUtils.split(message, false)) {
            if (filter.matches(line)) {
                continue;
            }
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(line);
        }
        return buffer.toString();
    }

    private static RepoSet mergeFileSets(FileSet fileSet1, FileSet fileSet2) {
        // Null file sets are skipped, and the result holds root entries for the repositories of
        // both sets.
        RepoSet files = new RepoSet();
        if (fileSet1 != null) {
            files.addAll(collectFiles(fileSet1));
        }
        if (fileSet2 != null) {
            files.addAll(collectFiles(fileSet2));
        }
        return files;
    }

    @NotNull
    private static RepoSet collectFiles(FileSet fileSet) {
        // Each repository is reduced to an entry at FilePath.ROOT, so file-level paths are not
        // kept.
        RepoSet files = new RepoSet();
        for (RepositoryRoot root : RepoTarget.collectRepositories(fileSet.getRepos().getItems())) {
            files.add(new RepoEntry(root, FilePath.ROOT));
        }
        return files;
    }

    private static boolean containsState(Set repositoryRoots, MergeState state) {
        // Returns true as soon as one root is in the given state. An empty set gives false.
        for (Object o : repositoryRoots) {
            RepositoryRoot root = (RepositoryRoot) o;
            if (root.getRepoType() == state) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSameFiles(FileSet fileSet1, FileSet fileSet2) {
        // Containment in both directions means the two repository sets hold the same elements,
        // whatever their order or duplicates.
        RepoSet repoSet1 = fileSet1.getRepos();
        RepoSet repoSet2 = fileSet2.getRepos();
        return repoSet1.containsAll(repoSet2) && repoSet2.containsAll(repoSet1);
    }

    private static Set collectSelectedNodes(ChangeNode node) {
        // Holds repositories: that of the status file if there is one, otherwise that of each file
        // entry. The HashSet removes duplicates, so ten files in one repository give one element.
        Set repositories = new HashSet();
        NodeFile statusFile = node.getStatus().getFile();
        if (statusFile != null) {
            repositories.add(statusFile.getRepo());
        } else {
            for (NodeEntry entry : node.getFiles().getEntries()) {
                repositories.add(entry.getRepo());
            }
        }
        return repositories;
    }
}
