/*
 * Drives the Log window's commit menu from start to finish against a real repository that JGit
 * builds in a temporary folder. The test creates history on main and a side branch and leaves
 * w.txt modified. It then opens the Log through AppContext on a live SWT display. Menus are opened
 * by sending MenuDetect to the commit table and are answered by firing Selection on their items. A
 * display filter on SWT.Show stores the last menu that appeared in the field shown, which menu and
 * choose then read. answer arms a timer that fills in and confirms the dialog opened by the next
 * choose call. Each git effect is awaited by pumping the display until a resolved ref, a row or
 * the output text changes.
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
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static norterex.SwtTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** The Log window's commit menu, right-clicked and answered as a user does, on a repository made here (needs Xvfb). */
class LogCommandsTest {
    @TempDir
    Path tmp;
    /**
     * Created by the test itself and disposed in the finally block, together with clearing
     * DisplayHolder.
     */
    private Display display;
    /**
     * The Log view, looked up through the "log" data key on its shell.
     */
    private GitLogView view;
    /**
     * The menu most recently shown, written by the SWT.Show filter; menu resets it to null before
     * each right-click so that an earlier menu is never read.
     */
    private Menu shown;

    @Test
    void menuEntriesRunGitOnTheSelectedCommit() throws Exception {
        final File dir = tmp.resolve("repo").toFile();
        final RevCommit c1;
        final RevCommit c2;
        final RevCommit s1;
        final RevCommit s2;
        // History: c1 on main writes a.txt "1" and w.txt "w". Branch side then adds s1 (new b.txt)
        // and s2 (a.txt "x"). Back on main, c2 writes a.txt "2", so s2 and c2 both change a.txt
        // from c1's content.
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            c1 = commit(git, "c1", "a.txt", "1\n", "w.txt", "w\n");
            git.checkout().setCreateBranch(true).setName("side").call();
            s1 = commit(git, "s1", "b.txt", "b\n");
            s2 = commit(git, "s2", "a.txt", "x\n");
            git.checkout().setName("main").call();
            c2 = commit(git, "c2", "a.txt", "2\n");
        }
        // Makes the working tree dirty after the commits, which adds a working-tree row, and gives
        // the hard reset below something to undo.
        Files.writeString(dir.toPath().resolve("w.txt"), "changed\n");

        ProductInfo.init("NorteRex", "NorteRex", "", "", "", "");
        display = new Display();
        DisplayHolder.set(display);
        try (Git git = Git.open(dir)) {
            final Repository repo = git.getRepository();
            final ApplicationPaths paths = ApplicationPaths.create("1.0.0", tmp.resolve("home").toFile());
            final AppContext app = new AppContext(paths, null, null, null, new UiProperties(), new SettingsStore(new HashSet<>(), paths, null),
                NotificationCenters.create(new NotificationSettings(new SettingsData())), 0, Map.of(), new SerialTaskExecutor(), null,
                null, null, display);
            // Opens the Log window for the repository; the window appears as one of the display's
            // shells.
            app.getLogService().show(new StartRequest(StartAction.log, dir.getPath(), null));
            view = (GitLogView) List.of(display.getShells()).stream().filter(s -> s.getData("log") != null).findFirst().orElseThrow()
                .getData("log");
            // Only a Menu replaces shown; a Show event from any other widget keeps the previous
            // value.
            display.addFilter(SWT.Show, event -> shown = event.widget instanceof Menu menu ? menu : shown);
            // Five rows: the working-tree row for w.txt plus the four commits c1, s1, s2 and c2.
            pump(display, () -> rows().size() == 5);

            // Row 0 is the working-tree row; only the start of its first entry is checked, since
            // its label may carry more text.
            final List<String> working = menu(rows().get(0), false);
            assertTrue(working.get(0).startsWith("Show Changes"), working.toString());
            assertEquals(List.of("Commit...", "-", "Stash"), working.subList(1, working.size()));
            // Compared only up to Properties, because extension entries follow it and File History
            // comes last.
            final List<String> commit = menu(row(c2), false);
            assertEquals(List.of("Show Commit", "-", "Compare Commits", "-", "Add Branch...", "Add Tag...", "-", "Check Out", "Reset...",
                "Revert", "Cherry-pick", "-", "Jump to Commit...", "-", "Merge", "Rebase", "Rebase Interactive...", "Squash Commits...",
                "Edit Message...", "Split Commit...", "-", "Copy Id", "Copy Message", "-", "Delete Ref...", "-", "Join Commits",
                "Modify Commit", "Drop Commit...", "-", "Create Patch...", "Export Archive...", "Properties"),
                commit.subList(0, commit.indexOf("Properties") + 1));
            assertEquals("File History", commit.getLast(), "after the extensions' entries");
            // On the current branch's label: its own rename and delete; check out and merge stay the plain commands.
            final List<String> onMain = menu(row(c2), true);
            assertTrue(onMain.containsAll(List.of("Check Out", "Merge", "Rename 'main'...", "Delete 'main'...")), onMain.toString());

            // Armed before choose, because the dialog only opens once the menu item fires; the
            // timer keeps polling until a shell with that title exists.
            answer("Add Branch", "OK", "feature");
            // The labels must match exactly, including the trailing dots, because choose compares
            // them with equals.
            choose(row(c1), "Add Branch...");
            pump(display, () -> ref(repo, "refs/heads/feature") != null);
            assertEquals(c1, ref(repo, "refs/heads/feature"));

            // HEAD is at c2 on main, so the pick is done once HEAD moves away from c2.
            choose(row(s1), "Cherry-pick");
            pump(display, () -> !c2.equals(ref(repo, "HEAD")));
            final RevCommit picked = repo.parseCommit(ref(repo, "HEAD"));
            // A single parent c2, s1's message, and b.txt carried over from s1.
            assertEquals(List.of(c2), List.of(picked.getParents()));
            assertEquals(s1.getFullMessage(), picked.getFullMessage());
            assertNotNull(TreeWalk.forPath(repo, "b.txt", picked.getTree()));

            // The new commit gets a row only after the graph refreshes, so the test waits for it
            // before right-clicking.
            pump(display, () -> row(picked) != null);
            choose(row(picked), "Revert");
            pump(display, () -> !picked.equals(ref(repo, "HEAD")));
            final RevCommit reverted = repo.parseCommit(ref(repo, "HEAD"));
            assertEquals(List.of(picked), List.of(reverted.getParents()));
            // The revert message quotes "s1" because the picked commit kept s1's message; dropping
            // b.txt undoes the pick.
            assertTrue(reverted.getFullMessage().startsWith("Revert \"s1\"\n"), reverted.getFullMessage());
            assertNull(TreeWalk.forPath(repo, "b.txt", reverted.getTree()));

            // Hard reset to c2 abandons the picked and reverted commits and puts w.txt back to its
            // committed "w\n", so status is clean.
            answer("Reset", "Hard", null);
            choose(row(c2), "Reset...");
            pump(display, () -> c2.equals(ref(repo, "HEAD")));
            assertEquals("w\n", Files.readString(dir.toPath().resolve("w.txt")));
            assertTrue(git.status().call().isClean());

            // A conflicting cherry-pick: reported in the Output panel, and the repository left as git leaves it.
            pump(display, () -> rows().size() == 4);
            // s2 sets a.txt to "x" while main has "2", both starting from c1's "1", so the pick
            // conflicts.
            choose(row(s2), "Cherry-pick");
            // The failure text, with s2's full id, is searched for in every Text control of the
            // Log shell, which is where the Output panel's text shows up.
            pump(display, () -> texts(view.getShell()).stream().anyMatch(text -> text.contains("cherry-pick " + s2.name() + " failed")));
            assertTrue(texts(view.getShell()).stream().anyMatch(text -> text.contains("CONFLICT")));
            // Git's conflict state is left in place: HEAD stays at c2, CHERRY_PICK_HEAD names s2,
            // and a.txt holds conflict markers.
            assertEquals(RepositoryState.CHERRY_PICKING, repo.getRepositoryState());
            assertEquals(c2, ref(repo, "HEAD"));
            assertEquals(s2, ref(repo, "CHERRY_PICK_HEAD"));
            assertTrue(Files.readString(dir.toPath().resolve("a.txt")).startsWith("<<<<<<<"));
        }
        finally {
            display.dispose();
            DisplayHolder.set(null);
        }
    }

    private List<CommitNode> rows() {
        // The rows in the order the graph presenter shows them, which is also the table's item
        // order used by menu.
        return view.graphModel.panel.getGraphPresenter().getRows();
    }

    private CommitNode row(ObjectId id) {
        // Returns null when the commit has no row yet, so pump conditions can poll for it.
        return rows().stream().filter(node -> ObjectIds.toCommitId(id).equals(node.getCommitId())).findFirst().orElse(null);
    }

    /** Right-clicks the row (on its first label, or beside them) and returns the labels of the menu that opens, "-" a separator. */
    private List<String> menu(CommitNode node, boolean onLabel) {
        // The commit table, picked as the only table with four columns.
        final Table table = table(view.getShell());
        final Rectangle bounds = table.getItem(rows().indexOf(node)).getBounds(3);
        // On a label, x is 6 pixels past the end of column 0. Otherwise x is 6 pixels into column
        // 3, beside the labels. In both cases y is the row's vertical middle.
        final Point inTable = new Point(onLabel ? table.getColumn(0).getWidth() + 6 : bounds.x + 6, bounds.y + bounds.height / 2);
        // The existing comment explains why; the wait repeats until GTK reports a table item at
        // that point.
        pump(display, () -> table.getItem(inTable) != null);   // GTK finds rows once the table is laid out, labels once painted
        // For a label click, the test also waits until the graph view finds a ref of this node at
        // the point.
        pump(display, () -> !onLabel || view.graphModel.getGraphView().findRefAt(inTable, node) != null);
        // MenuDetect events carry display coordinates, so the table-relative point is converted.
        final Point point = table.toDisplay(inTable);
        final Event event = new Event();
        event.x = point.x;
        event.y = point.y;
        shown = null;
        table.notifyListeners(SWT.MenuDetect, event);
        // The context menu is opened through the Show filter, so the test waits until shown is
        // set.
        pump(display, () -> shown != null);
        final List<String> labels = new ArrayList<>();
        for (MenuItem item : shown.getItems()) {
            // Separators have no text of their own, so they are listed as "-".
            labels.add((item.getStyle() & SWT.SEPARATOR) != 0 ? "-" : item.getText());
        }
        return labels;
    }

    private void choose(CommitNode node, String label) {
        // Always right-clicks beside the labels, never on one.
        menu(node, false);
        final MenuItem item = List.of(shown.getItems()).stream().filter(i -> i.getText().equals(label)).findFirst().orElseThrow();
        // The assertion fails when the entry is disabled, instead of firing an item that does
        // nothing.
        assertTrue(item.getEnabled(), label);
        item.notifyListeners(SWT.Selection, new Event());
        // Hides the menu so it does not stay open under the next right-click.
        shown.setVisible(false);
    }

    /** Answers the next dialog of that title: its text field gets the text, then the button is pressed. */
    private void answer(String title, String button, String text) {
        // Polls every 100 ms among the Log shell's child shells. When no dialog with the title
        // exists yet, the same runnable is scheduled again.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell dialog : view.getShell().getShells()) {
                    if (dialog.getText().equals(title)) {
                        final List<Control> controls = controls(dialog);
                        // Every Text field of the dialog receives the same text.
                        controls.stream().filter(Text.class::isInstance).forEach(field -> ((Text) field).setText(text));
                        controls.stream().filter(c -> c instanceof Button b && b.getText().equals(button)).findFirst().orElseThrow()
                            .notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    /**
     * files holds name and content pairs. For example "a.txt", "1\n", "w.txt", "w\n" writes and
     * stages two files before a single commit with Ann as author and committer.
     */
    private static RevCommit commit(Git git, String message, String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(git.getRepository().getWorkTree().toPath().resolve(files[i]), files[i + 1]);
            git.add().addFilepattern(files[i]).call();
        }
        final PersonIdent ann = new PersonIdent("Ann", "ann@example.org");
        return git.commit().setAuthor(ann).setCommitter(ann).setMessage(message).call();
    }

    /**
     * Repository.resolve returns null for a name it cannot find, which the pump conditions use.
     * Checked exceptions are turned into AssertionError so the call can sit inside lambdas.
     */
    private static ObjectId ref(Repository repo, String name) {
        try {
            return repo.resolve(name);
        }
        catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Collects the text of every Text control under the parent, which lets the test read the
     * Output panel.
     */
    private static List<String> texts(Composite parent) {
        return controls(parent).stream().filter(Text.class::isInstance).map(c -> ((Text) c).getText()).toList();
    }

    private static Table table(Composite parent) {
        return (Table) controls(parent).stream().filter(c -> c instanceof Table t && t.getColumnCount() == 4).findFirst().orElseThrow();
    }
}
