/*
 * Starts a thirty-second sleep process through GitCommands.run on a background thread. It then
 * checks that a stop for another folder leaves the process running, and that a stop for its own
 * folder kills it and waits for it to end. The process must report exit code -1 well before its
 * sleep would finish.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Closing a window stops the commands running in its repository, through a GitCommandTracker that waits for them. */
class GitCommandTrackerTest {
    @Test
    void stopsTheRunningCommandAndWaitsForIt(@TempDir Path tmp) throws Exception {
        final File dir = tmp.toFile();
        final CompletableFuture<GitCommands.Ended> ended = CompletableFuture.supplyAsync(() -> {
            try {
                return GitCommands.run(new ProcessBuilder("sleep", "30").directory(dir), 0);
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The half-second pause gives the process time to start and register before the stop
        // requests arrive.
        Thread.sleep(500);
        // A stop for a sibling folder must not touch the command, so its future is still pending
        // afterwards.
        GitCommands.stop("Closing another", new File(dir, "other")).get(5, TimeUnit.SECONDS);
        assertFalse(ended.isDone());

        final long start = System.nanoTime();
        GitCommands.stop("Closing", dir).get(25, TimeUnit.SECONDS);
        assertTrue(ended.isDone(), "the tracker waited for the command");
        assertEquals(-1, ended.get().code());
        // Under five seconds shows the command was cut short rather than allowed to finish its
        // thirty-second sleep.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
    }
}
