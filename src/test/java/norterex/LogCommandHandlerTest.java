/*
 * Builds a repository whose second commit renames a.txt to b.txt, then tests LogCommandHandler
 * against hand-made selections. The Selection record supplies the root, the selection state and
 * the nodes. The handler helper wires it to a recorder that logs each opened Log as file@commit,
 * with nothing after the @ when there is no start commit. The tests cover a selected root, a
 * single file node, and several nodes where the focused one decides.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The Log command's enabling rules (root, one node, several nodes) and the Log it opens. */
class LogCommandHandlerTest {
    /**
     * Record components named like the PathSelection getters implement that interface directly.
     */
    private record Selection(RepositoryRoot getRepositoryRoot, SelectionState getSelectionState, PathNode getFocusedNode,
                             List<PathNode> getSelectedNodes) implements PathSelection {
    }

    @TempDir
    Path tmp;
    private RepositoryRoot root;
    private final List<String> opened = new ArrayList<>();
    /**
     * A node with no commit; it is also the file passed to every SelectionState.
     */
    private final PathNode file = new PathNode(FilePath.of("b.txt"), null, LogMode.FILE);
    private PathNode renamed;
    private PathNode changed;

    @BeforeEach
    void repository() throws Exception {
        final File dir = tmp.toFile();
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            final PersonIdent tester = new PersonIdent("Tester", "tester@example.org");
            Files.writeString(tmp.resolve("a.txt"), "a\n");
            git.add().addFilepattern("a.txt").call();
            // renamed is a.txt at the first commit, and changed is b.txt at the commit that moved
            // it.
            renamed = node("a.txt", git.commit().setAuthor(tester).setCommitter(tester).setMessage("a").call().getId());
            Files.move(tmp.resolve("a.txt"), tmp.resolve("b.txt"));
            git.add().addFilepattern("b.txt").call();
            git.rm().addFilepattern("a.txt").call();
            changed = node("b.txt", git.commit().setAuthor(tester).setCommitter(tester).setMessage("b").call().getId());
        }
        try (ClientEnvironment env = new ClientEnvironment(dir, null)) {
            root = RepositoryRoot.open(dir, env.getGitRepository(), env.getStatusFilter(), null);
        }
    }

    private static PathNode node(String path, org.eclipse.jgit.lib.ObjectId commit) {
        return new PathNode(FilePath.of(path), ObjectIds.toCommitId(commit), LogMode.FILE);
    }

    private LogCommandHandler handler(RepositoryRoot repository, boolean rootSelected, PathNode focused, PathNode... selected) {
        // The selection state takes the root flag, the fixed file node and the number of selected
        // nodes.
        final Selection selection = new Selection(repository, new SelectionState(rootSelected, file, selected.length), focused, List.of(selected));
        return new LogCommandHandler(new ActionContext(selection), new ChangesPanel(),
            (target, start) -> opened.add(target.getFile() + "@" + (start != null ? start.getName() : "")), Throwable::printStackTrace);
    }

    @Test
    void rootSelection() {
        final LogCommandHandler command = handler(root, true, null, file);
        assertTrue(command.isEnabled());
        command.execute();
        // A root selection opens the Log for b.txt with no start commit.
        assertEquals(List.of("b.txt@"), opened);
        assertFalse(handler(root, true, null, file, changed).isEnabled(), "the root and another node");
        assertFalse(handler(null, true, null, file).isEnabled(), "no repository");
    }

    @Test
    void oneFileNode() {
        final LogCommandHandler command = handler(root, false, null, renamed);
        assertTrue(command.isEnabled());
        command.execute();
        // The Log opens on a.txt, the path as it was at the first commit, starting from that
        // commit.
        assertEquals(List.of("a.txt@" + renamed.commit().getName()), opened);
        assertFalse(handler(root, false, null, file).isEnabled(), "a node at no commit");
        // A directory node is not enabled either, even though it has a commit.
        assertFalse(handler(root, false, null, new PathNode(FilePath.of("d"), changed.commit(), LogMode.DIRECTORY)).isEnabled());
    }

    @Test
    void severalNodes() {
        // Without a focused node, two selected nodes leave the command disabled.
        assertFalse(handler(root, false, null, renamed, changed).isEnabled());
        // The focused node decides, for enabling and running alike.
        final LogCommandHandler command = handler(root, false, changed, renamed, changed);
        assertTrue(command.isEnabled());
        command.execute();
        assertEquals(List.of("b.txt@" + changed.commit().getName()), opened);
    }
}
