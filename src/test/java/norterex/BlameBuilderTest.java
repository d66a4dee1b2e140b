/*
 * Builds small histories with JGit, each test in a fresh repository, and checks which commit
 * BlameBuilder.annotate credits for each line at HEAD. The cases include a rename and a merge, the
 * progress text, and the errors raised for a missing or a binary file. Commit times step one
 * minute per commit, so ids stay stable between runs.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** BlameBuilder.annotate on histories made in a temporary folder. */
class BlameBuilderTest {
    @TempDir
    Path tmp;
    private Git git;
    private int tick;
    private final List<String> progress = new ArrayList<>();

    @BeforeEach
    void init() throws Exception {
        git = Git.init().setDirectory(tmp.toFile()).setInitialBranch("main").call();
        // Resets the process-wide Git command defaults to those of empty settings before each
        // test.
        GitCommandDefaults.set(new GitSettings(new SettingsData()).getCommandDefaults());
    }

    private RevCommit commit(String file, String content) throws Exception {
        Files.writeString(tmp.resolve(file), content);
        git.add().addFilepattern(file).call();
        // tick rises by one per commit, so each commit is 60 seconds after the one before.
        final PersonIdent who = new PersonIdent("Ann", "ann@example.org", Instant.ofEpochSecond(1_700_000_000L + 60 * ++tick), ZoneOffset.UTC);
        return git.commit().setMessage("c" + tick).setAuthor(who).setCommitter(who).call();
    }

    /** "text id" per line of the blame of file at HEAD. */
    private List<String> blame(String file) {
        // Progress messages go to progress, and any reported error fails the test.
        final AnnotationModel model = BlameBuilder.annotate(new RepositoryFile(tmp.toFile(), FilePath.of(file)), null, new AnnotationCache(),
            new Reporter() { }, progress::add, new CancelMonitor(CancelHandle.NONE), e -> fail(e));
        return model.getLines().stream().map(l -> l.getText() + " " + l.getRevision().getCommit().getShortName()).toList();
    }

    private static String id(RevCommit c) {
        // Seven characters, the length the short names in the blame are expected to have.
        return c.name().substring(0, 7);
    }

    @Test
    void lineChangedLater() throws Exception {
        final RevCommit one = commit("a.txt", "a\nb\nc\n");
        final RevCommit two = commit("a.txt", "a\nB\nc\n");
        assertEquals(List.of("a " + id(one), "B " + id(two), "c " + id(one)), blame("a.txt"));
        // The first progress message names a commit date and starts at 0%.
        assertTrue(progress.get(0).matches("Processing commit \\d{4}-\\d\\d-\\d\\d 0%"), progress.get(0));
    }

    @Test
    void renamedFile() throws Exception {
        final RevCommit one = commit("old.txt", "x\ny\nz\n");
        // The removal and the new file go into one commit, so git sees a rename with the same
        // content.
        git.rm().addFilepattern("old.txt").call();
        commit("new.txt", "x\ny\nz\n");
        final RevCommit three = commit("new.txt", "x\ny\nZ\n");
        // Unchanged lines are traced through the rename back to the first commit under old.txt.
        assertEquals(List.of("x " + id(one), "y " + id(one), "Z " + id(three)), blame("new.txt"));
    }

    @Test
    void mergeBringsSideLine() throws Exception {
        final RevCommit base = commit("m.txt", "1\n2\n3\n4\n5\n");
        git.branchCreate().setName("side").call();
        final RevCommit main = commit("m.txt", "M\n2\n3\n4\n5\n");
        git.checkout().setName("side").call();
        final RevCommit side = commit("m.txt", "1\n2\n3\n4\nS\n");
        git.checkout().setName("main").call();
        assertTrue(git.merge().include(side).setMessage("merge").call().getMergeStatus().isSuccessful());
        assertEquals(List.of("M " + id(main), "2 " + id(base), "3 " + id(base), "4 " + id(base), "S " + id(side)), blame("m.txt"));
    }

    @Test
    void reportsAsWorded() throws Exception {
        commit("a.txt", "a\n");
        commit("b.bin", "\0\1\2");
        // A path missing at HEAD fails with exactly this message.
        assertEquals("nope.txt is no file at commit HEAD", assertThrows(RepositoryException.class, () -> blame("nope.txt")).getMessage());
        final RepositoryException binary = assertThrows(RepositoryException.class, () -> blame("b.bin"));
        assertEquals("Can't blame binary files.", binary.getMessage());
        // The hint says every revision of the file is binary; here there is just one.
        assertEquals("All revisions of b.bin have binary content.", binary.getHint());
    }
}
