/*
 * Opens the repository at a .git folder with JGit, copies the full names of all its refs into a
 * sorted set, and closes the repository again.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a .git folder holds, read once. */
public record RepositoryDirectory(@NotNull Set<String> refNames) {
    /** Null when gitDir is no folder. */
    @Nullable
    public static RepositoryDirectory open(@NotNull File gitDir) {
        // A path that is not a folder returns null here, before it can reach build, which with
        // setMustExist would fail.
        if (!gitDir.isDirectory()) {
            return null;
        }
        try (Repository repo = new FileRepositoryBuilder().setGitDir(gitDir).setMustExist(true).build()) {
            // The TreeSet sorts the names, e.g. refs/heads/main comes before refs/tags/v1.
            final Set<String> names = new TreeSet<>();
            for (Ref ref : repo.getRefDatabase().getRefs()) {
                names.add(ref.getName());
            }
            return new RepositoryDirectory(names);
        }
        catch (IOException e) {
            // Read failures surface as the unchecked RepositoryException.
            throw new RepositoryException(e);
        }
    }

    @NotNull
    public Set<String> getRefNames() {
        return refNames;
    }
}
