/*
 * Pairs a repository root with a path to form a commit target. It also collects the distinct
 * repository roots of a set of entries.
 */
package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** A commit target given by repository and path. */
public record RepoTarget(RepositoryRoot root, FilePath path) implements CommitTarget {
    @Override
    public RepositoryRoot getRepository() {
        return root;
    }

    @Override
    public RepoEntry getParams() {
        // Builds a new entry on each call; entries compare equal by record value.
        return new RepoEntry(root, path);
    }

    public static Set<RepositoryRoot> repositoriesOf(RepoSet set) {
        return collectRepositories(set.getItems());
    }

    public static Set<RepositoryRoot> collectRepositories(Collection<RepoEntry> entries) {
        // A linked set collapses duplicate roots and keeps the order in which the entries first
        // showed them.
        final Set<RepositoryRoot> roots = new LinkedHashSet<>();
        entries.forEach(entry -> roots.add(entry.root()));
        return roots;
    }
}
