/*
 * Handles the fetch command: the first argument names a repository directory. run opens it with
 * JGit, fetches with default settings and returns that directory.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.jetbrains.annotations.NotNull;

/** "fetch repository": fetches the repository's default remote with JGit. */
public final class FetchCommandHandler extends GitCommandHandler {
    public FetchCommandHandler(@NotNull MainWindowService mainWindowService, @NotNull TaskExecutor executor) {
        super("fetch", mainWindowService, executor);
    }

    @Override
    protected File run(List<String> args) throws Exception {
        // args must hold at least one element; get(0) throws on an empty list.
        final File directory = new File(args.get(0));
        // The Git handle is closed even when the fetch throws, and the exception passes on to the
        // caller.
        try (Git git = Git.open(directory)) {
            git.fetch().call();
        }
        return directory;
    }
}
