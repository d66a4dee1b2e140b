package norterex;

/**
 * Commits a merge, cherry-pick or revert: every chosen file is staged, then the whole index is
 * committed; JGit adds the merged commit as parent and ends the state.
 */
class StateCommitCompleted extends CommitCompleted {
    StateCommitCompleted(CommitController controller, CommitDialog dialog, RepositoryRoot root, CommitMessageStore store,
                         MergeState state, FileSet fileSet) {
        super(controller, dialog, root, fileSet, store.getPendingMessage(root), store, true);
    }
}
