/*
 * Runs git bisect on a seven-commit history built with JGit in a temporary folder, then checks
 * what BisectActions reports and what BisectResult marks. The view's dispatcher runs each command
 * at once and keeps its output, so the last entry holds git's latest answer. RepositoryRoot is
 * reloaded through root() after every action so that each check reads the bisect state from the
 * repository again.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** A bisect run with git through BisectActions, and the marks BisectResult works out for it. */
class BisectTest {
    @TempDir
    Path tmp;
    private final List<String> output = new ArrayList<>();
    /**
     * No window. Commands run synchronously on the caller, so their output is in output before the
     * next line runs.
     */
    private final ViewContext view = new ViewContext() {
        @Override
        public AbstractWindow getWindow() {
            return null;
        }

        @Override
        public CommandQueue getDispatcher() {
            return (command, description) -> output.add(command.run());
        }
    };

    /** c1..c7 on main; the bug comes with c4. */
    private List<CommitId> commits() throws Exception {
        final List<CommitId> commits = new ArrayList<>();
        try (Git git = Git.init().setDirectory(tmp.toFile()).setInitialBranch("main").call()) {
            // From c4 on, f holds the text bug, and before that a text with the commit number, so
            // reading f tells whether a checked-out commit is bad.
            for (int i = 1; i <= 7; i++) {
                Files.writeString(tmp.resolve("f"), i >= 4 ? "bug" : "ok " + i);
                git.add().addFilepattern("f").call();
                // Fixed times one minute apart keep commit ids and their order the same on every
                // run.
                final PersonIdent ann = new PersonIdent("Ann", "ann@example.org", Instant.ofEpochSecond(1_700_000_000L + 60 * i), ZoneOffset.UTC);
                commits.add(ObjectIds.toCommitId(git.commit().setAuthor(ann).setCommitter(ann).setMessage("c" + i).call()));
            }
        }
        return commits;
    }

    private RepositoryRoot root() {
        return GitStatusProvider.RELOAD.reload(RepositoryRoot.forDirectory(tmp.toFile(), FS.DETECTED));
    }

    @Test
    void findsTheFirstBadCommit() throws Exception {
        final List<CommitId> commits = commits();
        assertNull(BisectActions.getBisectCommit(root()));
        // Starting marks HEAD, c7, as bad; with no good commit yet there is nothing to test.
        new BisectStartConfirm(root(), view).confirm();
        assertTrue(BisectActions.isBisecting(root()));
        assertFalse(BisectActions.getBisectCommit(root()).isRunning(), "HEAD is bad, no good commit yet");
        BisectActions.markGood(commits.get(0), root(), view);
        // Between good c1 and bad c7, git needs about three tests. Five steps bound the loop,
        // which stops once git names the first bad commit.
        for (int step = 0; step < 5 && !output.get(output.size() - 1).contains("is the first bad commit"); step++) {
            final BisectRange range = BisectActions.getBisectCommit(root());
            assertTrue(range.isRunning());
            final CommitId test = range.getCurrentCommit();
            // Bisect has checked out the commit under test, so the working copy decides the mark.
            if (Files.readString(tmp.resolve("f")).equals("bug")) {
                BisectActions.markBad(test, root(), view);
            }
            else {
                BisectActions.markGood(test, root(), view);
            }
        }
        // commits.get(3) is c4, the first commit with the bug.
        assertTrue(output.get(output.size() - 1).startsWith(commits.get(3).getName() + " is the first bad commit"), output.toString());
        BisectActions.resetBisect(root(), view);
        assertNull(BisectActions.getBisectCommit(root()));
    }

    @Test
    void marksFillTheGapsBetweenMarksOfOneKind() throws Exception {
        final List<CommitId> commits = commits();
        BisectActions.startBisect(false, root(), view.getDispatcher());
        // Marks c7 and c5 bad and c1 and c3 good, leaving c2, c4 and c6 unmarked by hand.
        for (int i : new int[] {6, 4}) {
            BisectActions.markBad(commits.get(i), root(), view);
        }
        for (int i : new int[] {0, 2}) {
            BisectActions.markGood(commits.get(i), root(), view);
        }
        final BisectRange range = BisectActions.getBisectCommit(root());
        // Bad commits are listed in the order they were marked.
        assertEquals(List.of(commits.get(6), commits.get(4)), range.getBadCommits());
        final GitRepository repo = new GitRepository(tmp.toFile(), new RepositoryLocation(tmp.toFile()), FS.DETECTED);
        // c6 lies between two bad marks and c2 between two good ones, so each gets that mark. c4
        // lies between good c3 and bad c5, so it gets none.
        final BisectResult result = BisectResult.compute(range, new GraphWalker(), repo::resolveRevision, repo);
        final Map<String, BisectState> marks = new HashMap<>();
        for (int i = 0; i < 7; i++) {
            if (result.getMark(commits.get(i)) != null) {
                marks.put("c" + (i + 1), result.getMark(commits.get(i)));
            }
        }
        assertEquals(Map.of("c7", BisectState.bad, "c6", BisectState.bad, "c5", BisectState.bad, "c3", BisectState.good,
            "c2", BisectState.good, "c1", BisectState.good), marks, "c4 stays unmarked");
    }
}
