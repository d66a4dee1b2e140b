/*
 * Serves the clone request: run picks the target directory, clones into it, and returns that
 * directory as its result.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.URIish;
import org.jetbrains.annotations.NotNull;

/** "clone url [directory]": clones with JGit; without a directory, into the home folder. */
public final class CloneCommandHandler extends GitCommandHandler {
    public CloneCommandHandler(@NotNull MainWindowService mainWindowService, @NotNull TaskExecutor executor) {
        super("clone", mainWindowService, executor);
    }

    @Override
    protected File run(List<String> args) throws Exception {
        final String url = args.get(0);
        // At least one argument, the URL, is required. A null second argument counts as absent.
        // For example, a URL ending in app.git clones into the folder app under user.home.
        final File directory = args.size() > 1 && args.get(1) != null
            ? new File(args.get(1))
            : new File(System.getProperty("user.home"), new URIish(url).getHumanishName());
        // The Git handle is closed at once; only the files written to disk are wanted.
        try (Git ignored = Git.cloneRepository().setURI(url).setDirectory(directory).call()) {
            return directory;
        }
    }
}
