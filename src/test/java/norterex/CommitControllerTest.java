/*
 * Runs commits through CommitController on repositories made with JGit in a temporary folder. The
 * static CommitDialog.presenter is replaced so each dialog is answered in code and recorded in
 * dialogs. The host runs tasks at once on the calling thread and collects errors, so once
 * performCommit returns the tests can read the new HEAD and its trees. The cases cover committing
 * all changes and then one selected file, a merge with a resolved conflict, a pending SVN
 * cherry-pick marker, a change set with nothing to commit, and how pending messages, templates and
 * history are kept.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Commits through CommitController on repositories made with JGit; the dialog is answered in code. */
class CommitControllerTest {
    /**
     * The presenter is static, so the real one is saved here and put back after each test.
     */
    private static final Predicate<CommitDialog> SWT_DIALOG = CommitDialog.presenter;

    @TempDir
    Path tmp;
    private final List<Throwable> errors = new ArrayList<>();
    private final List<CommitDialog> dialogs = new ArrayList<>();
    private final CommitMessageStore store = new CommitMessageStore(new RepositoryStateStore());
    private final CommitHost host = new CommitHost() {
        public ErrorHandler getErrorHandler() {
            return errors::add;
        }

        public TaskQueue getTaskQueue() {
            // Tasks run inline, so the commit has finished when performCommit returns.
            return Runnable::run;
        }

        public CommitSettings getPreferences() {
            return CommitController.createDefaultOptions();
        }
    };
    /**
     * Each root passed in is reloaded through GitStatusProvider.RELOAD, and the commit service
     * gets a CheckConfiguration built from an empty list.
     */
    private final CommitController controller = new CommitController(CommitOptions.DEFAULT, GitStatusProvider.RELOAD::reload,
            host, store, GitStatusProvider.RELOAD, new CommitService(new CheckConfiguration(List.of()), new PerformanceMonitor() {}));

    @AfterEach
    void restoreDialog() {
        CommitDialog.presenter = SWT_DIALOG;
    }

    /** The dialog commits with the message given, or keeps the one it offers when null. */
    private void answer(String message) {
        // Returning true confirms the dialog.
        CommitDialog.presenter = dialog -> {
            dialogs.add(dialog);
            if (message != null) {
                dialog.message = message;
            }
            return true;
        };
    }

    @Test
    void commitsChangesOfRootThenOnlyTheSelectedFile() throws Exception {
        final File dir = tmp.toFile();
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            write(dir, "a.txt", "a");
            write(dir, "b.txt", "b");
            git.add().addFilepattern(".").call();
            final RevCommit base = git.commit().setMessage("base").call();
            write(dir, "a.txt", "a2");
            write(dir, "new.txt", "staged");
            git.add().addFilepattern("new.txt").call();
            write(dir, "untracked.txt", "u");
            // JGit runs the hooks as git does.
            write(dir, ".git/hooks/commit-msg", "#!/bin/sh\necho 'Checked-by: hook' >> \"$1\"\n");
            // The hook appends a trailer line to the message file, and it must be executable to
            // run.
            assertTrue(new File(dir, ".git/hooks/commit-msg").setExecutable(true));

            answer("Change a\n\nand add new");
            // With no selection, all changes of the root are committed: the modified a.txt and the
            // staged new.txt, but not the untracked file.
            controller.performCommit(ChangeNode.of(open(dir), List.of()));
            final RevCommit first = head(git);
            assertEquals(List.of(), errors);
            assertEquals(List.of("a.txt", "new.txt"), paths(dialogs.get(0)).stream().sorted().toList());
            // The hook's line follows the typed message, with a trailing newline.
            assertEquals("Change a\n\nand add new\nChecked-by: hook\n", first.getFullMessage());
            assertEquals(base, first.getParent(0));
            assertEquals("a2", read(git.getRepository(), first, "a.txt"));
            assertEquals("staged", read(git.getRepository(), first, "new.txt"));
            assertNull(read(git.getRepository(), first, "untracked.txt"));

            // One selected file goes alone (git commit --only), though another change is staged.
            write(dir, "a.txt", "a3");
            write(dir, "b.txt", "b2");
            git.add().addFilepattern("b.txt").call();
            answer("Only a");
            final RepositoryRoot root = open(dir);
            // Selecting a.txt commits that file alone, even though b.txt is staged.
            controller.performCommit(ChangeNode.of(root, List.of(new StatusFiles.Entry("a.txt", StatusFiles.Kind.MODIFIED))));
            final RevCommit second = head(git);
            assertEquals(first, second.getParent(0));
            assertEquals("a3", read(git.getRepository(), second, "a.txt"));
            assertEquals("b", read(git.getRepository(), second, "b.txt"));
            // b.txt stays staged for a later commit.
            assertEquals(List.of("b.txt"), List.copyOf(git.status().call().getChanged()));
            // The earlier message is offered from the history.
            assertTrue(dialogs.get(1).completions.contains(new Pair<>("Change a and add new", "Change a\n\nand add new")));
            // The history holds full messages, newest first, while the completion pairs a one-line
            // label with the full text.
            assertEquals(List.of("Only a", "Change a\n\nand add new"), store.getMessageHistory(root));
        }
    }

    @Test
    void commitsMergeWithResolvedConflict() throws Exception {
        final File dir = tmp.toFile();
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            write(dir, "x.txt", "base");
            git.add().addFilepattern("x.txt").call();
            git.commit().setMessage("base").call();
            git.branchCreate().setName("side").call();
            write(dir, "x.txt", "main");
            git.commit().setAll(true).setMessage("main").call();
            git.checkout().setName("side").call();
            write(dir, "x.txt", "side");
            final RevCommit side = git.commit().setAll(true).setMessage("side").call();
            git.checkout().setName("main").call();
            final RevCommit main = head(git);
            // Both branches changed the same line, so the merge stops with a conflict and leaves
            // the merge state in place.
            assertEquals(MergeResult.MergeStatus.CONFLICTING, git.merge().include(git.getRepository().exactRef("refs/heads/side")).call().getMergeStatus());
            // Writing the file resolves the conflict in the working tree without adding it.
            write(dir, "x.txt", "resolved");

            final RepositoryRoot root = open(dir);
            assertEquals(RepositoryState.MERGING, root.getRepoType());
            // null keeps the message the dialog offers, which for a merge lists the conflicts.
            answer(null);
            controller.performCommit(ChangeNode.of(root, List.of()));
            assertEquals(List.of(), errors);
            assertTrue(dialogs.get(0).merge);
            assertTrue(dialogs.get(0).message.contains("# Conflicts"), dialogs.get(0).message);
            final RevCommit merge = head(git);
            assertEquals(List.of(main, side), List.of(merge.getParents()));
            // Comment lines such as the conflict list are stripped, leaving git's default merge
            // message.
            assertEquals("Merge branch 'side' into main", merge.getFullMessage().trim());
            assertEquals("resolved", read(git.getRepository(), merge, "x.txt"));
            // The merge state is cleared once the merge commit exists.
            assertFalse(new File(dir, ".git/MERGE_HEAD").exists());
        }
    }

    @Test
    void commitEndsPendingSvnCherryPick() throws Exception {
        final File dir = tmp.toFile();
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            write(dir, "a.txt", "a");
            git.add().addFilepattern("a.txt").call();
            git.commit().setMessage("base").call();
            write(dir, "a.txt", "r12");
            // This marker file alone puts the repository into the CHERRY_PICKING state; the commit
            // brings it back to NONE.
            write(dir, ".git/NORTEREX_PENDING_SVN_CHERRY_PICK", "revisions: 12\n");
            assertEquals(RepositoryState.CHERRY_PICKING, open(dir).getRepoType());
            answer("r12");
            controller.performCommit(ChangeNode.of(open(dir), List.of()));
            assertEquals(List.of(), errors);
            assertEquals("r12", head(git).getFullMessage().trim());
            assertEquals(RepositoryState.NONE, open(dir).getRepoType());
        }
    }

    @Test
    void refusesWhenNothingToCommit() throws Exception {
        final File dir = tmp.toFile();
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            write(dir, "a.txt", "a");
            git.add().addFilepattern("a.txt").call();
            final RevCommit base = git.commit().setMessage("base").call();
            write(dir, "untracked.txt", "u");
            answer("never");
            // Only an untracked file changed, so no dialog opens, no error is reported and HEAD
            // stays the same.
            controller.performCommit(ChangeNode.of(open(dir), List.of()));
            assertEquals(List.of(), dialogs);
            assertEquals(List.of(), errors);
            assertEquals(base, head(git));
        }
    }

    @Test
    void keepsPendingMessageAndHistory() throws Exception {
        final File dir = tmp.toFile();
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            write(dir, "template.txt", "Template text\n");
            // Sets commit.template in the repository's config, so with no pending message the
            // template text is offered.
            git.getRepository().getConfig().setString("commit", null, "template", "template.txt");
            git.getRepository().getConfig().save();
        }
        final RepositoryRoot root = open(dir);
        assertEquals("Template text\n", CommitMessageStore.getCommitMessage(root, store));

        // The pending-message file is taken over once and deleted.
        final File pending = new File(dir, ".git/NORTEREX_PENDING_MESSAGE");
        // The store reads this file once and then deletes it.
        write(dir, ".git/NORTEREX_PENDING_MESSAGE", "From file");
        assertEquals("From file", store.getPendingMessage(root));
        assertFalse(pending.exists());
        assertEquals("From file", CommitMessageStore.getCommitMessage(root, store));

        // A set message wins over a later file, which is still consumed.
        CommitMessageStore.setCommitMessage(root, "Typed", store);
        // A later file does not replace a message already set, but it is still deleted.
        write(dir, ".git/NORTEREX_PENDING_MESSAGE", "Later");
        assertEquals("Typed", store.getPendingMessage(open(dir)));
        assertFalse(pending.exists());
        // With the pending message cleared, the template text is offered again.
        store.clearPendingMessage(root);
        assertEquals("Template text\n", CommitMessageStore.getCommitMessage(root, store));

        // A cancelled dialog keeps its message; the history labels are one normalized line.
        final CommitDialog dialog = new CommitDialog(FileSet.EMPTY, FileSet.EMPTY, false, false, true, null, store, List.of(),
                new CheckConfiguration(List.of()), GitStatusProvider.RELOAD::reload, root, null, new CommitParams(),
                CommitController.createDefaultOptions(), new PerformanceMonitor() {}, errors::add);
        // Returning false cancels the dialog, and the edited message must still be kept as
        // pending.
        CommitDialog.presenter = d -> {
            assertEquals("Template text\n", d.message);
            d.message = "Kept for later";
            return false;
        };
        dialog.open(new CommitCompleted(controller, dialog, root, FileSet.EMPTY, null));
        assertEquals("Kept for later", store.getPendingMessage(root));
        // normalizeMessage drops the comment line and joins the rest into one line with single
        // spaces.
        assertEquals("Subject body text", CommitMessageStore.normalizeMessage("Subject\n\n  body \t text\n# comment"));
    }

    private static RepositoryRoot open(File dir) {
        // Reloads status, so the root reflects the repository's current files and state.
        return GitStatusProvider.RELOAD.reload(RepositoryRoot.forDirectory(dir, org.eclipse.jgit.util.FS.DETECTED));
    }

    private static List<String> paths(CommitDialog dialog) {
        // The repository-relative paths of the files the dialog offered.
        return dialog.fileSet.getRepos().stream().map(entry -> entry.path().getPath()).toList();
    }

    private static RevCommit head(Git git) throws Exception {
        return git.log().setMaxCount(1).call().iterator().next();
    }

    private static String read(Repository repo, RevCommit commit, String path) throws Exception {
        try (TreeWalk walk = TreeWalk.forPath(repo, path, commit.getTree())) {
            // forPath gives null when the path is not in the commit's tree, so read returns null
            // for a missing file.
            final ObjectId blob = walk != null ? walk.getObjectId(0) : null;
            return blob != null ? new String(repo.open(blob).getBytes()) : null;
        }
    }

    private static void write(File dir, String path, String text) throws Exception {
        Files.writeString(new File(dir, path).toPath(), text);
    }
}
