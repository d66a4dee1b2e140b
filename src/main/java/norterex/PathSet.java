/*
 * A set of repository paths whose membership test also asks a PathStrategy whether any held path
 * covers the one asked about.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PathSet {
    private final Set<RepoPath> paths = new HashSet<>();
    private final PathStrategy strategy;

    public PathSet(@NotNull PathStrategy strategy) {
        this.strategy = strategy;
    }

    public void add(@NotNull RepoPath path) {
        paths.add(path);
    }

    public boolean contains(@NotNull RepoPath path) {
        // An exact match is found by hash first; only if there is none is every held path tried in
        // turn.
        return paths.contains(path) || paths.stream().anyMatch(held -> strategy.matches(held, path));
    }
}
