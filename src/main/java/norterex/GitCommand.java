package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A command a view's dispatcher runs: the git executable (on the PATH) with its arguments in the repository's work tree. */
public interface GitCommand {
    @NotNull
    RepositoryRef repository();

    @NotNull
    List<String> arguments();

    /** Runs git (stoppable, see GitCommands) and returns what it printed; a failure's message ends with git's. */
    @NotNull
    default String run() {
        final List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(arguments());
        try {
            final GitCommands.Ended ended = GitCommands.run(new ProcessBuilder(command).directory(repository().getDirectory())
                .redirectErrorStream(true), 0);
            if (ended.code() != 0) {
                throw new RepositoryException(String.join(" ", command) + " failed:\n" + ended.output().trim());
            }
            return ended.output().trim();
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }
}
