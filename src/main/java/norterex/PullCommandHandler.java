/*
 * Receives the repository path as the first argument, opens it with JGit, pulls, and returns that
 * same directory. An unsuccessful pull is turned into an IOException, and the try block closes the
 * Git handle on every path.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PullResult;
import org.jetbrains.annotations.NotNull;

/** "pull repository": pulls the current branch's upstream with JGit. */
public final class PullCommandHandler extends GitCommandHandler {
    public PullCommandHandler(@NotNull MainWindowService mainWindowService, @NotNull TaskExecutor executor) {
        super("pull", mainWindowService, executor);
    }

    @Override
    protected File run(List<String> args) throws Exception {
        // Needs at least one argument; any arguments after the first are ignored.
        final File directory = new File(args.get(0));
        try (Git git = Git.open(directory)) {
            final PullResult result = git.pull().call();
            // A pull can finish without throwing and still fail, for example on merge conflicts,
            // so its result is checked explicitly.
            if (!result.isSuccessful()) {
                throw new IOException("pull did not succeed: " + result);
            }
        }
        return directory;
    }
}
