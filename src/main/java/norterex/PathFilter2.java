package norterex;

import java.io.IOException;

import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Lets a walk through to one path (JGit's final PathFilter does the including) and tells when
 * the walk stands on it.
 */
public final class PathFilter2 extends TreeFilter {
    private final PathFilter filter;

    private PathFilter2(PathFilter filter) {
        this.filter = filter;
    }

    @NotNull
    public static PathFilter2 create(@NotNull String gitPath) {
        return new PathFilter2(PathFilter.create(gitPath));
    }

    public boolean matches(@NotNull TreeWalk walk) {
        return walk.getPathString().equals(filter.getPath());
    }

    @Override
    public boolean include(TreeWalk walk) throws IOException {
        return filter.include(walk);
    }

    @Override
    public boolean shouldBeRecursive() {
        return filter.shouldBeRecursive();
    }

    @Override
    public TreeFilter clone() {
        return this;
    }
}
