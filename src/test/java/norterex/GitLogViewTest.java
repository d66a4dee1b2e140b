/*
 * Drives the Log window on a real SWT display against a small repository. start sets up product
 * info, a display and an AppContext around a temporary home folder, and stop disposes the display;
 * each test runs between them. The main test opens the Log through the log service with an
 * abbreviated commit as anchor. It checks the title, the graph rows, the selected anchor, the
 * commit details and the files table. It then checks that a new commit reported through the window
 * manager reloads the graph and keeps the selection. The second test checks that a log request
 * without a directory opens main windows instead of a Log.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.SettingsStore;
import com.miratra.norterex.StartRequest;
import com.miratra.sc.application.ApplicationPaths;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static norterex.SwtTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** The Log window as the log service opens it, on a repository made here (needs an X server, e.g. Xvfb). */
class GitLogViewTest {
    @TempDir
    Path tmp;
    private Display display;
    private AppContext app;

    @BeforeEach
    void start() {
        ProductInfo.init("NorteRex", "NorteRex", "", "", "", "");
        display = new Display();
        DisplayHolder.set(display);
        final ApplicationPaths paths = ApplicationPaths.create("1.0.0", tmp.resolve("home").toFile());
        // Nulls fill the collaborators these tests leave out; the display passed last is the one
        // created above.
        app = new AppContext(paths, null, null, null, new UiProperties(), new SettingsStore(new HashSet<>(), paths, null),
            NotificationCenters.create(new NotificationSettings(new SettingsData())), 0, Map.of(), new SerialTaskExecutor(), null, null,
            null, display);
    }

    @AfterEach
    void stop() {
        display.dispose();
        DisplayHolder.set(null);
    }

    @Test
    void showsTheGraphAndTheAnchorCommitAndReloadsOnChange() throws Exception {
        final File dir = tmp.resolve("repo").toFile();
        final RevCommit first;
        final RevCommit second;
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            first = commit(git, "a.txt", "first");
            git.tag().setName("v1").call();
            second = commit(git, "b.txt", "second");
        }
        // The uncommitted change to a.txt is what gives the graph its working-tree row at the top.
        Files.writeString(dir.toPath().resolve("a.txt"), "changed");

        // The anchor is the first eight characters of the first commit's id, while the window
        // title shows seven.
        app.getLogService().show(new StartRequest(StartAction.log, dir.getPath(), first.name().substring(0, 8)));
        // The Log window is found as the shell carrying a "log" data entry, which holds the
        // GitLogView itself.
        final GitLogView view = (GitLogView) List.of(display.getShells()).stream().filter(s -> s.getData("log") != null).findFirst()
            .orElseThrow().getData("log");
        final GraphPresenter graph = view.graphModel.panel.getGraphPresenter();
        // The pump loop runs the event loop until the anchor is selected and the details text has
        // appeared, since both arrive through UI events.
        pump(display, () -> !graph.getSelection().isEmpty() && !texts(view.getShell(), "Commit: ").isEmpty());
        assertEquals(" [repo] - Log for @" + first.name().substring(0, 7), view.getShell().getText());
        assertEquals(VirtualCommitType.workingTree, graph.getRows().get(0).getRefObject().type());
        // Row 0 is the working tree, so rows 1 and 2 are the second and first commits, newest
        // first.
        assertEquals(List.of(ObjectIds.toCommitId(second), ObjectIds.toCommitId(first)),
            graph.getRows().subList(1, 3).stream().map(CommitNode::getCommitId).toList());
        // The anchor commit, at row 2, is the only selected row.
        assertEquals(List.of(graph.getRows().get(2)), graph.getSelection());
        final String details = texts(view.getShell(), "Commit: ").get(0);
        assertTrue(details.startsWith("Commit: " + first.name() + "\nAuthor: Ann <ann@example.org>\nDate: "), details);
        // The details end with a blank line followed by the commit message.
        assertTrue(details.endsWith("\n\nfirst"), details);
        pump(display, () -> table(view.getShell(), 2).getItemCount() == 1);
        // The two-column files table lists a.txt as added, the first commit's only change.
        assertEquals("ADD a.txt", table(view.getShell(), 2).getItem(0).getText(0) + " " + table(view.getShell(), 2).getItem(0).getText(1));

        // Selecting the second commit in SET mode replaces the selection, and its details then
        // name the first commit as its parent.
        view.graphModel.getSelectionModel().select(new CommitSelection(ObjectIds.toCommitId(second), null, SelectionMode.SET));
        assertTrue(texts(view.getShell(), "Commit: ").get(0).contains("Parent: " + first.name() + "\n"));

        try (Git git = Git.open(dir)) {
            commit(git, "c.txt", "third");
        }
        // Reporting the change for this directory makes the window reload: the new commit becomes
        // row 1, giving four rows in all.
        app.getWindowService().getWindowManager().repositoryChanged(dir);
        pump(display, () -> graph.getRows().size() == 4);
        assertEquals("third", graph.getRows().get(1).getMessage());
        assertEquals(List.of(graph.getRows().get(2)), graph.getSelection(), "the selected commit stays selected");
    }

    /** NorteRexMain opens a main window for a log request without a directory; a later start's request does the same. */
    @Test
    void logWithoutDirectoryOpensAMainWindow() {
        app.getMainWindowService().open(null, true);
        app.getLogService().show(new StartRequest(StartAction.log, null, null));
        // Two shells are expected and neither is a Log window: the main window opened here and the
        // one opened for the directory-less request.
        assertEquals(2, display.getShells().length);
        assertTrue(List.of(display.getShells()).stream().allMatch(shell -> shell.getData("log") == null));
    }

    private static RevCommit commit(Git git, String file, String message) throws Exception {
        Files.writeString(git.getRepository().getWorkTree().toPath().resolve(file), message);
        git.add().addFilepattern(file).call();
        final PersonIdent ann = new PersonIdent("Ann", "ann@example.org");
        return git.commit().setAuthor(ann).setCommitter(ann).setMessage(message).call();
    }

    /**
     * Collects, depth first, the content of every Text control below parent that starts with
     * prefix.
     */
    private static List<String> texts(Composite parent, String prefix) {
        final List<String> texts = new ArrayList<>();
        for (Control control : parent.getChildren()) {
            if (control instanceof Text text && text.getText().startsWith(prefix)) {
                texts.add(text.getText());
            }
            else if (control instanceof Composite composite) {
                texts.addAll(texts(composite, prefix));
            }
        }
        return texts;
    }

    /** The table with the given number of columns. */
    private static Table table(Composite parent, int columns) {
        // Returns the first table in depth-first order with exactly that column count, or null
        // when none exists.
        for (Control control : parent.getChildren()) {
            final Table found = control instanceof Table table && table.getColumnCount() == columns ? table
                : control instanceof Composite composite ? table(composite, columns) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
