package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/** The names of the hooks git would run in a repository: the executable files of its hooks folder. */
public record Hooks(@NotNull List<String> names) {
    @NotNull
    public static Hooks load(@NotNull GitRepository repo, @NotNull StatusFilter filter) {
        final Repository jgit = repo.getRepository();
        final String hooksPath = jgit.getConfig().getString("core", null, "hooksPath");
        File dir = hooksPath != null ? new File(hooksPath) : new File(jgit.getCommonDirectory(), "hooks");
        if (hooksPath != null && !dir.isAbsolute()) {   // git runs hooks in the top of the working tree
            dir = new File(repo.hasWorkTree() ? repo.getDirectory() : jgit.getDirectory(), hooksPath);
        }
        final List<String> names = new ArrayList<>();
        final File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isFile() && !file.getName().endsWith(".sample") && filter.getFileSystem().canExecute(file)) {
                names.add(file.getName());
            }
        }
        names.sort(null);
        return new Hooks(names);
    }
}
