/*
 * Runs ShowChangesAction against the temporary folder as repository root. A fake FilesContext
 * hands out the test's fields as the selection, the file list and the view source. A fake
 * ChangeViewer records each DiffRequest and a text form of its sides, "first>second", with "-" for
 * a missing side. The error handler fails the test, and the fields may change between runs, since
 * each action() call builds a new action that reads them.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Show Changes' choice of files and its rules for two and for many files; without a UI a question is answered cancel. */
class ShowChangesActionTest {
    @TempDir
    Path tmp;
    private final List<String> shown = new ArrayList<>();
    private final List<DiffRequest> requests = new ArrayList<>();
    private List<FileChange> selected = List.of();
    private List<FileChange> all = List.of();
    private ViewSource source = ViewSource.INDEX;

    private ShowChangesAction action() {
        DisplayHolder.set(null);
        final File root = tmp.toFile();
        return new ShowChangesAction(new GitRepository(root, new RepositoryLocation(root), FS.DETECTED), new FilesContext() {
            public RepositoryFile getRepositoryState() {
                return new RepositoryFile(root, FilePath.ROOT);
            }

            public List<FileChange> getSelectedFiles() {
                return selected;
            }

            public List<FileChange> getAllFiles() {
                return all;
            }

            public RepositoryRoot getRepositoryRoot(boolean refresh) {
                return RepositoryRoot.forDirectory(root, FS.DETECTED);
            }

            public ViewSource getViewSource(boolean refresh) {
                return source;
            }
        }, new ChangeViewer() {
            @Override
            public void show(DiffRequest request) {
                requests.add(request);
                // Renders each side pair as its two paths, so the assertions can compare plain
                // strings.
                shown.add(request.sides().stream().map(pair -> (pair.getFirst() != null ? pair.getFirst().path : "-") + ">"
                    + (pair.getSecond() != null ? pair.getSecond().path : "-")).toList().toString());
            }
        }, null, DiffConfig.DEFAULT, new IgnoreList(), null, error -> fail(error), DiffOptions.DEFAULT);
    }

    private FileChange change(String path, StatusFiles.Kind kind) {
        return FileChange.of(tmp.toFile(), new StatusFiles.Entry(path, kind));
    }

    @Test
    void takesTheSelectedFilesElseAllWithAFileAndAsksBeforeMoreThanTen() {
        // A change with no file behind it: it is left out of the files to show, and when it is
        // alone the action is disabled.
        final FileChange noFile = new FileChange(FilePath.of("d"), ChangeGroup.INDEX, ChangeType.MODIFIED, Revision.HEAD, Revision.INDEX, null);
        all = List.of(change("a", StatusFiles.Kind.CHANGED), change("b", StatusFiles.Kind.CHANGED), change("c", StatusFiles.Kind.CHANGED), noFile);
        // Nothing is selected, so the files from the full list that have a file, a, b and c, are
        // shown.
        action().run();
        selected = List.of(all.get(1));
        action().run();
        selected = List.of();
        all = IntStream.range(0, 11).mapToObj(i -> change("f" + i, StatusFiles.Kind.CHANGED)).toList();
        // Eleven files need a question, which is answered cancel here, so nothing is recorded;
        // shown still holds only two entries.
        action().run();
        assertEquals(List.of("[a>a, b>b, c>c]", "[b>b]"), shown);
        all = all.subList(0, 10);
        action().run();
        // Ten files are shown without asking; this is the third request because the cancelled run
        // recorded none.
        assertEquals(10, requests.get(2).sides().size());
        all = List.of(noFile);
        assertFalse(action().isEnabled());
    }

    @Test
    void comparesTwoFilesAgainstEachOtherByTheirChangeElseSeparately() {
        // An untracked file and a modified one are compared with each other, the modified one as
        // the old side.
        all = List.of(change("new", StatusFiles.Kind.UNTRACKED), change("old", StatusFiles.Kind.MODIFIED));
        action().run();
        // A missing file is paired with a modified one, the missing file as the old side.
        all = List.of(change("moved", StatusFiles.Kind.MODIFIED), change("removed", StatusFiles.Kind.MISSING));
        action().run();
        all = List.of(change("a", StatusFiles.Kind.MODIFIED), change("b", StatusFiles.Kind.MODIFIED));
        action().run();   // the question is answered "Compare Separately"
        assertEquals(List.of("[old>new]", "[removed>moved]", "[a>a, b>b]"), shown);
        assertSame(DiffSource.INDEX, requests.get(1).sides().get(0).getFirst().source);   // the removed file as it was
    }

    @Test
    void showsAModifiedWorkingTreeFileAgainstTheIndex() throws Exception {
        // a.txt is staged as one line and then given a second line in the working tree, so the
        // working-tree view differs from the index by one added line.
        try (Git git = Git.init().setDirectory(tmp.toFile()).call()) {
            Files.writeString(tmp.resolve("a.txt"), "one\n");
            git.add().addFilepattern("a.txt").call();
            Files.writeString(tmp.resolve("a.txt"), "one\ntwo\n");
            all = List.of(change("a.txt", StatusFiles.Kind.MODIFIED));
            source = ViewSource.WORKING_TREE;
            action().run();
            // With the WORKING_TREE source, the new side is read from the file on disk.
            assertTrue(requests.get(0).sides().get(0).getSecond().file);
            assertTrue(ChangeViewer.format(git.getRepository(), requests.get(0)).contains("@@ -1 +1,2 @@\n one\n+two\n"));
        }
    }
}
