/*
 * Opens the main window through MainWindows on a repository with one commit and a modified file.
 * It checks the window title, the branch and state labels, the changes table, the registry and the
 * details cache. It then commits the change from outside and calls repositoryChanged, pumping the
 * display until the table is empty, to check that both the window and the cache refresh. The
 * display is stored in DisplayHolder and disposed in finally.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static norterex.SwtTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** The main window as the program opens it, on a repository made here (needs an X server, e.g. Xvfb). */
class MainWindowsTest {
    @TempDir
    Path tmp;

    @Test
    void showsBranchAndChangesAndRefreshesOnChange() throws Exception {
        final File dir = tmp.resolve("repo").toFile();
        final PersonIdent tester = new PersonIdent("Tester", "tester@example.org");
        // One committed a.txt that is then rewritten, so the window lists it as MODIFIED.
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            Files.writeString(dir.toPath().resolve("a.txt"), "a");
            git.add().addFilepattern("a.txt").call();
            git.commit().setAuthor(tester).setCommitter(tester).setMessage("a").call();
        }
        Files.writeString(dir.toPath().resolve("a.txt"), "changed");

        ProductInfo.init("NorteRex", "NorteRex", "", "", "", "");
        final Display display = new Display();
        DisplayHolder.set(display);
        try {
            final RepositoryRegistry registry = new RepositoryRegistry(new SettingsData());
            final RepositoryDetailsCache details = RepositoryDetailsCache.create(tmp, () -> { });
            final MainWindows windows = new MainWindows(registry, () -> { }, details,
                NotificationCenters.create(new NotificationSettings(new SettingsData())), new SerialTaskExecutor(),
                new CommitMessageStore(new RepositoryStateStore()), new PerformanceMonitor() { });
            // The registry ends up holding the repository root dir, not the sub path that was
            // passed in.
            windows.open(new File(dir, "sub").getPath(), false);   // a folder inside finds the repository

            // The last shell of the display is taken to be the window just opened.
            final Shell shell = display.getShells()[display.getShells().length - 1];
            // The table fills after the window opens, so the display is pumped until it has a row.
            pump(display, () -> table(shell).getItemCount() > 0);
            assertEquals(dir.getPath() + " - " + ProductInfo.getName(), shell.getText());
            assertTrue(labels(shell).containsAll(List.of("Branch: main", "State: NONE")), labels(shell).toString());
            assertEquals("MODIFIED a.txt", table(shell).getItem(0).getText(0) + " " + table(shell).getItem(0).getText(1));
            assertEquals(List.of(dir), registry.getRepositories());
            assertTrue(details.getDetails(dir, false).hasLocalModifications());

            try (Git git = Git.open(dir)) {
                // setAll stages the modified a.txt, so after this commit nothing is left changed.
                git.commit().setAll(true).setAuthor(tester).setCommitter(tester).setMessage("b").call();
            }
            // The commit was made outside the window, and this call is what makes the window and
            // cache reload.
            windows.repositoryChanged(dir);
            pump(display, () -> table(shell).getItemCount() == 0);
            assertFalse(details.getDetails(dir, false).hasLocalModifications());
        }
        finally {
            display.dispose();
            DisplayHolder.set(null);
        }
    }

    private static Table table(Composite parent) {
        // The first table found under the parent is taken as the changes table.
        return (Table) controls(parent).stream().filter(Table.class::isInstance).findFirst().orElseThrow();
    }

    private static List<String> labels(Composite parent) {
        return controls(parent).stream().filter(Label.class::isInstance).map(c -> ((Label) c).getText()).toList();
    }
}
