package norterex;

import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The git commands running now. Closing a window (for its repository) or the exit (for all) stops them through a
 * GitCommandTracker, whose monitor each command polls and which waits up to 20 s for them to end.
 */
public final class GitCommands {
    /** The tracker stopping each running command (null until one does), and the command's directory; guarded by itself. */
    private static final Map<Process, Object[]> RUNNING = new IdentityHashMap<>();

    /** How a command ended: its exit code (-1 when stopped or over its time) and its output. */
    public record Ended(int code, String output) {
    }

    private GitCommands() {
    }

    /** Runs the command, input closed, until it ends, is stopped or runs over timeoutSeconds (0: no limit). */
    public static Ended run(ProcessBuilder builder, long timeoutSeconds) throws IOException {
        final Process process = builder.start();
        process.getOutputStream().close();
        final Object[] command = {null, builder.directory()};
        synchronized (RUNNING) {
            RUNNING.put(process, command);
        }
        final CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> {
            try {
                return new String(process.getInputStream().readAllBytes());
            }
            catch (IOException e) {
                return "";
            }
        }, Thread.ofVirtual()::start);
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds);
        try {
            while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                synchronized (RUNNING) {
                    if (command[0] == null ? timeoutSeconds > 0 && System.nanoTime() > end : ((GitCommandTracker) command[0]).getMonitor().isStopping()) {
                        // Hooks that git started go with it.
                        process.descendants().forEach(ProcessHandle::destroyForcibly);
                        process.destroyForcibly().waitFor();
                        // A child that keeps the output open (ssh) must not hold the caller.
                        return new Ended(-1, output.completeOnTimeout("", 1, TimeUnit.SECONDS).join());
                    }
                }
            }
            return new Ended(process.exitValue(), output.join());
        }
        catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        finally {
            synchronized (RUNNING) {
                RUNNING.remove(process);
                if (command[0] != null) {
                    ((GitCommandTracker) command[0]).updateRunningCount(false);
                }
            }
        }
    }

    /** Stops the commands running in directory (all for null); the future ends when the tracker's wait has. */
    public static Future<?> stop(String name, File directory) {
        final CompletableFuture<Void> waited = new CompletableFuture<>();
        BackgroundExecutor.submit(new NamedTask(name) {
            @Override
            protected void run() {
                // The tracker's wait task queues behind this one, so it finds the commands counted here.
                final GitCommandTracker tracker = new GitCommandTracker(name);
                synchronized (RUNNING) {
                    for (Object[] command : RUNNING.values()) {
                        if (command[0] == null && (directory == null
                            || command[1] != null && ((File) command[1]).toPath().startsWith(directory.toPath()))) {
                            command[0] = tracker;
                            tracker.updateRunningCount(true);
                        }
                    }
                }
                BackgroundExecutor.submit(new NamedTask(name) {
                    @Override
                    protected void run() {
                        waited.complete(null);
                    }
                });
            }
        });
        return waited;
    }
}
