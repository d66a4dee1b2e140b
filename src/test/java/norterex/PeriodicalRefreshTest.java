/*
 * Starts PeriodicalRefresh with a one-second delay over a stub manager whose open repositories the
 * test swaps through a volatile field. Each repository change event's file is recorded. With only
 * a LogRepository open, no event arrives within 1.5 s. After forActiveLog is set, the test waits
 * up to five seconds for two events for the folder and checks that more than 0.9 s went by. The
 * system properties and the listener are removed in finally.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** With background.periodicalRefresh.delay set, the open repositories are reported changed every tick. */
class PeriodicalRefreshTest {
    /**
     * volatile because the refresh ticks read it off the test thread while the test replaces it.
     */
    private volatile List<Object> open = List.of();

    @Test
    void firesTheOpenRepositoriesEverySecond(@TempDir Path tmp) throws Exception {
        final File dir = tmp.toFile();
        Git.init().setDirectory(dir).call().close();
        final List<File> changed = new CopyOnWriteArrayList<>();
        final BiConsumer<Repository, UpdateEvent> listener = (owner, update) -> changed.add(update.file());
        // No display is set, so the refresh runs without SWT.
        DisplayHolder.set(null);
        System.setProperty("background.periodicalRefresh.delay", "1");
        RepositoryEvents.addListener(listener);
        try {
            PeriodicalRefresh.start(new RepositoryManager() {
                public Set<File> getKnownWorkTrees() {
                    return Set.of();
                }

                public List<Object> getRepositories() {
                    return open;
                }
            }, new RepositoryRegistry(new SettingsData()));
            open = List.of(new LogRepository(() -> dir));   // a Log alone counts only with forActiveLog
            Thread.sleep(1500);
            assertEquals(List.of(), changed);
            System.setProperty("background.periodicalRefresh.forActiveLog", "true");
            final long start = System.nanoTime();
            // Polls every 50 ms until two events have arrived, giving up after five seconds.
            while (changed.size() < 2 && System.nanoTime() - start < 5_000_000_000L) {
                Thread.sleep(50);
            }
            assertEquals(List.of(dir, dir), changed.subList(0, 2));
            // Two ticks one second apart take more than 0.9 s from the point the property was set.
            assertTrue(System.nanoTime() - start > 900_000_000L, "a second between ticks");
        }
        finally {
            open = List.of();
            RepositoryEvents.removeListener(listener);
            System.clearProperty("background.periodicalRefresh.delay");
            System.clearProperty("background.periodicalRefresh.forActiveLog");
        }
    }
}
