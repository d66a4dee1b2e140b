package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a Git operation on the task executor, then opens the repository in a main window. The
 * sender learns that it started; a failure goes to the log.
 */
abstract class GitCommandHandler implements CommandHandler {
    private static final LogChannel LOG = LogChannels.get("norterex.commandServer");

    private final String command;
    private final MainWindowService mainWindowService;
    private final TaskExecutor executor;

    GitCommandHandler(String command, MainWindowService mainWindowService, TaskExecutor executor) {
        this.command = command;
        this.mainWindowService = mainWindowService;
        this.executor = executor;
    }

    @NotNull
    @Override
    public String getCommand() {
        return command;
    }

    @Override
    public String handle(@NotNull List<String> args) {
        if (args.isEmpty() || args.get(0) == null) {
            throw new IllegalArgumentException(command + " needs an argument");
        }
        executor.execute(() -> {
            try {
                mainWindowService.open(run(args).getPath(), false);
            }
            catch (Exception ex) {
                LOG.error(command + " " + args + " failed", ex);
            }
        });
        return command + " started";
    }

    /** Returns the repository's folder. */
    protected abstract File run(List<String> args) throws Exception;
}
