package norterex;

import java.io.File;
import java.io.IOException;

import com.miratra.norterex.StartRequest;
import com.miratra.sc.application.ApplicationPaths;
import org.jetbrains.annotations.NotNull;

/**
 * One instance per settings root: the holder of the lock file runs the command server, and a later
 * launch hands its request over through the port file beside the lock.
 */
public final class RunningInstance {
    @NotNull
    public static File getLockFile(@NotNull ApplicationPaths env) {
        return new File(env.getSettingsRoot(), "norterex.lock");
    }

    /** Tries for five seconds: the server starts a little after its instance took the lock. */
    public static boolean sendRequest(@NotNull StartRequest request, @NotNull ApplicationPaths env) {
        for (int attempt = 0; attempt < 20; attempt++) {
            final String reply = CommandServer.send(getPortFile(env), request.getAction().getCommand(), request.getPath(),
                                                    request.getAnchorCommit());
            if (reply != null) {
                return reply.startsWith("OK");
            }
            Sleeper.sleep(0.25);
        }
        return false;
    }

    public static void requestExit(@NotNull ApplicationPaths env) {
        CommandServer.send(getPortFile(env), "exit");
    }

    @NotNull
    public static CommandServer startCommandServer(@NotNull ApplicationPaths env, @NotNull TaskExecutor executor)
        throws IOException {
        return new CommandServer(getPortFile(env), executor);
    }

    private static File getPortFile(ApplicationPaths env) {
        return new File(env.getSettingsRoot(), "norterex.port");
    }
}
