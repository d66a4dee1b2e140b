/*
 * Covers two ways a start reaches a running instance. The command server built by RunningInstance
 * passes an exit request to its registered handler and refuses a command that has no handler. The
 * trigger watcher reads a repository path from a file dropped into the app directory, reports it
 * to its listeners and removes the file.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.miratra.norterex.StartRequest;
import com.miratra.norterex.TriggerHandler;
import com.miratra.sc.application.ApplicationPaths;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SingleInstanceTest {
    @TempDir
    Path temp;

    @Test
    void exitRequestReachesItsHandler() throws Exception {
        // The application paths are rooted in the test folder, so the server's files stay inside
        // it.
        final ApplicationPaths env = ApplicationPaths.create("1.0.0", temp.toFile());
        final CommandServer server = RunningInstance.startCommandServer(env, new SerialTaskExecutor());
        final CompletableFuture<Boolean> exited = new CompletableFuture<>();
        server.addHandler(new ExitCommandHandler() {
            @Override
            void exit() {
                exited.complete(true);
            }
        });

        RunningInstance.requestExit(env);
        // Waits up to five seconds for the handler to run.
        assertTrue(exited.get(5, TimeUnit.SECONDS));
        // without a handler for the command the request is refused
        assertFalse(RunningInstance.sendRequest(new StartRequest(StartAction.log, null, null), env));
    }

    @Test
    void triggerFileIsPickedUp() throws Exception {
        final File repository = temp.resolve("repo").toFile();
        Git.init().setDirectory(repository).call().close();
        final File appDirectory = Files.createDirectory(temp.resolve("app")).toFile();
        final List<File> changed = new CopyOnWriteArrayList<>();
        // The watcher looks for files whose names start with the given prefix in appDirectory.
        TriggerWatcher.start(appDirectory, LogChannels.get("test"), new TriggerHandler(null, () -> null), "norterex-trigger-",
                             new SerialTaskExecutor()).addListener(changed::add);

        final File trigger = new File(appDirectory, "norterex-trigger-1");
        // The trigger file holds one repository path followed by a newline.
        Files.writeString(trigger.toPath(), repository.getPath() + "\n");
        // Polls a hundred times at 100 ms, about ten seconds at most.
        for (int i = 0; i < 100 && changed.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, changed.size());
        assertEquals(repository.getCanonicalFile(), changed.get(0).getCanonicalFile());
        // The trigger file is removed once it has been handled.
        assertFalse(trigger.exists());
    }
}
