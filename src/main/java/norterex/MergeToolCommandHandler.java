/*
 * Handles "mergetool" by opening the main window on the repository that contains the given file.
 * It replies with the path of that repository's work tree.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/** "mergetool file" (experimental): opens the main window of the file's repository to resolve it. */
public final class MergeToolCommandHandler implements CommandHandler {
    private final MainWindowService mainWindowService;

    public MergeToolCommandHandler(@NotNull MainWindowService mainWindowService) {
        this.mainWindowService = mainWindowService;
    }

    @NotNull
    @Override
    public String getCommand() {
        return "mergetool";
    }

    @Override
    public String handle(@NotNull List<String> args) {
        // findGitDir searches upward from the absolute path of the first argument for the git
        // folder. Its parent is the work tree, which is both opened and returned. args must hold
        // at least one element.
        final File gitDir = new FileRepositoryBuilder().findGitDir(new File(args.get(0)).getAbsoluteFile()).getGitDir();
        mainWindowService.open(gitDir.getParent(), false);
        return gitDir.getParent();
    }
}
