package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;

/**
 * Commits what the dialog was confirmed with, per repository, staging the chosen files of the missing
 * set first; the message then heads the history and the pending message goes. A cancelled or failed
 * commit keeps the message as pending.
 */
@AllArgsConstructor
class CommitCompleted extends ConfirmationCallback {
    private final CommitController controller;
    private final CommitDialog dialog;
    private final RepositoryRoot root;
    private final FileSet missingFileSet;
    private final String previousMessage;
    private final CommitMessageStore store;
    /** A merge, cherry-pick or revert: the whole index is committed. */
    private final boolean wholeIndex;

    CommitCompleted(CommitController controller, CommitDialog dialog, RepositoryRoot root, FileSet missingFileSet,
                    String previousMessage) {
        this(controller, dialog, root, missingFileSet, previousMessage, controller.messageStore, false);
    }

    @Override
    protected void confirm() {
        final String message = dialog.getMessage();
        // Without a file list (an empty commit, or nothing but the missing set) the missing set is committed.
        final List<RepoEntry> files = dialog.fileSet.isEmpty() ? new ArrayList<>(missingFileSet.getRepos()) : dialog.selected;
        final Map<File, List<FilePath>> byRepository = new LinkedHashMap<>();
        if (files.isEmpty() && root != null) {
            byRepository.put(root.getDirectory(), List.of());
        }
        files.forEach(entry -> byRepository.computeIfAbsent(entry.root().getDirectory(), dir -> new ArrayList<>()).add(entry.path()));
        try {
            for (Map.Entry<File, List<FilePath>> repository : byRepository.entrySet()) {
                final List<FilePath> paths = repository.getValue();
                final List<FilePath> stage = missingFileSet.getRepos().stream().map(RepoEntry::path)
                                                           .filter(path -> dialog.applyChanges && paths.contains(path)).toList();
                controller.commitService.commit(repository.getKey(), message, paths, stage, dialog.amendSelected, wholeIndex);
            }
        } catch (Exception e) {
            cancel();
            dialog.handler.handle(e);
            return;
        }
        // A commit in cherry-pick state ends a pending SVN cherry-pick.
        if (root != null && root.getRepoType() == RepositoryState.CHERRY_PICKING) {
            final PendingSvnCherryPick pending = PendingSvnCherryPick.forRepository(new RepositoryLocation(root.getDirectory()));
            if (pending.getPending() != null) {
                pending.clear();
            }
        }
        if (root != null) {
            final List history = store.getMessageHistory(root);
            history.remove(message);
            history.add(0, message);
            while (history.size() > CommitMessageStore.maxHistoryCount) {
                history.remove(history.size() - 1);
            }
            // A pending message that came meanwhile (e.g. from the pending-message file) stays.
            if (Objects.equals(store.getPendingMessage(root), previousMessage)) {
                store.clearPendingMessage(root);
                store.clearMessage(root);
            }
        }
    }

    @Override
    protected void cancel() {
        if (root != null) {
            final String message = dialog.getMessage();
            CommitMessageStore.setCommitMessage(root, message.isEmpty() ? null : message, store);
        }
    }
}
