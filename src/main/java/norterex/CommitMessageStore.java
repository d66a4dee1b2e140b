/*
 * Stores each repository's commit messages in the RepoState that RepositoryStateStore returns for
 * the repository directory. Before the pending message is read or written, a message left in a
 * NORTEREX_PENDING_MESSAGE file in the repository's admin directory is taken over and the file is
 * deleted. Each save notifies listeners, which are added and removed only on the UI thread. Static
 * helpers fall back to the merge message or the commit template, and turn history messages into
 * one-line labels.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitMessageStore implements PendingMessageSink {

    /**
     * Upper bound on stored history entries.
     */
    public static final int maxHistoryCount = Settings.getInt("commit.notes.maxHistoryCount", 1, 100, 10);

    /**
     * Length limit that stripMessage applies to its result.
     */
    private static final int maxDisplayedLength = Settings.getInt("commit.notes.maxDisplayedLength", 1, 500, 80);

    /**
     * Listeners notified by saveMessage for each location it changes, including clears.
     */
    private final CommitListeners pendingMessages = new CommitListeners();

    private final RepositoryStateStore repositoryStates;

    public CommitMessageStore(RepositoryStateStore repositoryStates) {
        this.repositoryStates = repositoryStates;
    }

    @Nullable
    public static String getCommitMessage(@NotNull RepositoryRoot root, @NotNull CommitMessageStore pendingMessageSink) {
        // A pending message wins, and otherwise the merge message or template is used.
        String message = pendingMessageSink.getPendingMessage(root);
        if (message != null) {
            return message;
        } else {
            return getDefaultCommitMessage(root);
        }
    }

    @Nullable
    public static String getDefaultCommitMessage(@NotNull RepositoryRoot root) {
        final String message;
        // The merge message is preferred over the commit template. If both are missing the result
        // is null.
        final String mergeMessage = root.getMergeHeads().getMergeMessage();
        if (mergeMessage != null) {
            message = mergeMessage;
        } else {
            message = root.getCommitTemplate();
        }
        return message;
    }

    public static void setCommitMessage(@NotNull RepositoryRoot root, @Nullable String newMessage, @NotNull CommitMessageStore store) {
        String oldMessage = CommitMessageStore.getCommitMessage(root, store);
        // Nothing is saved, and no listener is notified, when the new text equals the current
        // effective message. For example, with no pending message, setting the template text
        // stores nothing.
        if (Objects.equals(newMessage, oldMessage)) {
            return;
        }
        store.saveMessage(root, newMessage);
    }

    @Override
    public void savePendingMessage(@NotNull RepoLocation location, @Nullable String message) {
        saveMessage(location, message);
    }

    @Override
    public void clearPendingMessage(@NotNull RepoLocation location) {
        // Clearing is a save of null, so listeners are notified as well.
        saveMessage(location, null);
    }

    @Nullable
    public String getPendingMessage(@NotNull RepoLocation location) {
        RepoState state = getRepositoryState(location);
        // The file is loaded first so that a message dropped into the admin directory is seen by
        // this read.
        loadPendingMessageFile(location, state);
        return state.getMessages().getMessage();
    }

    public void saveMessage(@NotNull RepoLocation location, @Nullable String message) {
        // Loading before setting consumes the file. Without this step, a later read after saving
        // null would adopt the file's content over the saved value.
        loadPendingMessageFile(location, getRepositoryState(location));
        getRepositoryState(location).getMessages().setMessage(message);
        pendingMessages.fireChanged(location);
    }

    public List getMessageHistory(@NotNull RepoLocation location) {
        return getRepositoryState(location).getMessages().getHistory();
    }

    public void setTemplateMessage(@NotNull RepoLocation location, @Nullable String message) {
        getRepositoryState(location).getMessages().setTemplate(message);
    }

    public void setRebaseMessage(@NotNull RepoLocation location, @Nullable String message) {
        getRepositoryState(location).getMessages().setRebase(message);
    }

    public void clearMessage(@NotNull RepoLocation location) {
        getRepositoryState(location).getMessages().clear();
    }

    @NotNull
    public static String normalizeMessage(@NotNull String message) {
        // The form without comment lines is preferred. If that is empty, '#' lines are kept, so "#
        // only comment" stays "# only comment".
        String stripped = stripMessage(message, true);
        if (stripped.length() > 0) {
            return stripped;
        }
        return stripMessage(message, false);
    }

    public void addListener(@NotNull PendingMessageListener listener) {
        // Listener changes are limited to the UI thread, and the assertion enforces this.
        ThreadChecker.assertUiThread();
        pendingMessages.add(listener);
    }

    public void removeListener(@NotNull PendingMessageListener listener) {
        ThreadChecker.assertUiThread();
        pendingMessages.remove(listener);
    }

    private RepoState getRepositoryState(@NotNull RepoLocation location) {
        // State is keyed by the location's directory, so locations sharing a directory share their
        // messages.
        return repositoryStates.getState(location.getDirectory());
    }

    // Joins all lines into one, collapsing whitespace runs to single spaces, optionally skipping '#' lines.
    private static String stripMessage(String message, boolean stripComments) {
        StringBuilder buffer = new StringBuilder(message.length());

        boolean lastWasSpace = false;
        for (String line : StringUtils.split(message, "\r\n", false)) {
            if (stripComments && line.startsWith("#")) {
                continue;
            }
            for (int index = 0; index < line.length(); index++) {
                char ch = line.charAt(index);
                if (StringUtils.containsChar(" \t", ch)) {
                    lastWasSpace = true;
                } else {
                    // The buffer-length check keeps leading whitespace out of the result.
                    if (lastWasSpace && buffer.length() > 0) {
                        buffer.append(' ');
                    }
                    lastWasSpace = false;
                    buffer.append(ch);
                }
            }
            // A line end counts as whitespace, so lines "Fix  bug", "# note" and "more" become
            // "Fix bug more" when comments are stripped.
            lastWasSpace = true;
        }

        // Truncation happens after joining, so long messages are cut to the configured display
        // length.
        StringUtils.truncate(buffer, maxDisplayedLength);

        return buffer.toString();
    }

    // Takes over a message left in the admin directory, unless a message is already set.
    private static void loadPendingMessageFile(@NotNull RepoLocation location, @NotNull RepoState state) {
        try {
            File adminDir = GitRepository.resolveAdminDir(location.getDirectory());
            File pendingMessageFile = new File(adminDir, "NORTEREX_PENDING_MESSAGE");

            try {
                // A missing or unreadable file leaves the state untouched.
                if (!pendingMessageFile.canRead()) {
                    return;
                }
                ByteArrayOutputStream oStream = new ByteArrayOutputStream();
                try (FileInputStream iStream = new FileInputStream(pendingMessageFile)) {
                    FileUtils.copy(iStream, oStream);
                }
                CommitMessages messages = state.getMessages();
                // An existing non-empty message wins over the file content, which is read as
                // UTF-8. The file is deleted in either case, so its content is dropped when a
                // message was already set.
                if (StringUtils.isEmpty(messages.getMessage())) {
                    messages.setMessage(new String(oStream.toByteArray(), StandardCharsets.UTF_8));
                }
                FileUtils.delete(pendingMessageFile);
            } catch (IOException e) {
                // Read and delete failures are logged and not rethrown, so callers continue with
                // the current state.
                Logs.get("application").error(e.getMessage(), e);
            }
        } catch (RepositoryException e) {
            // A failure to resolve the admin directory is also only logged, and no file is read.
            Logs.get("application").error(e.getMessage(), e);
        }
    }
}
