/*
 * Holds an immutable set of repository roots that accepts checks against. setRepositories swaps
 * the set and tells the listeners only when its contents differ. The volatile field and the
 * copy-on-write listener list let readers run alongside updates.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/** Accepts the repositories it was given; tells its listeners when they change. */
public class RepositoryFilter {
    private final List<Consumer<RepositoryFilter>> listeners = new CopyOnWriteArrayList<>();
    private volatile Set<RepositoryRoot> repositories = Set.of();

    public void addListener(@NotNull Consumer<RepositoryFilter> listener) {
        listeners.add(listener);
    }

    /** Whether the location is in a Git working tree. */
    public static boolean isSupported(@NotNull java.io.File location) {
        return GitRepository.findWorkTreeRoot(location, org.eclipse.jgit.util.FS.DETECTED) != null;
    }

    public boolean accepts(@NotNull RepositoryRoot root) {
        return repositories.contains(root);
    }

    public void setRepositories(@NotNull Collection<RepositoryRoot> roots) {
        // Set.copyOf drops duplicates, so [a, a] and [a] count as the same set; it throws on a
        // null root.
        final Set<RepositoryRoot> changed = Set.copyOf(roots);
        // Set equality ignores order, so input that is only reordered notifies no one.
        if (!changed.equals(repositories)) {
            repositories = changed;
            listeners.forEach(listener -> listener.accept(this));
        }
    }
}
