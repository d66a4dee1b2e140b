/*
 * Turns a commit id into a parsed RevCommit. A commit the CommitStore already holds is returned as
 * is; otherwise the Log's walk parses it. A read failure becomes an unchecked RepositoryException.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/** Finds a commit in the CommitStore, or reads it with the Log's walk. */
public final class ParentExpander {
    private final CommitStore store;
    private final RevWalk walk;

    public ParentExpander(@NotNull CommitStore store, @NotNull RevWalk walk, @NotNull CheckoutHistory history) {
        this.store = store;
        this.walk = walk;
    }

    @NotNull
    public RevCommit lookup(@NotNull CommitId id) {
        final RevCommit commit = store.get(id);
        // The store is asked first, so the walk only reads commits the store lacks.
        try {
            return commit != null ? commit : walk.parseCommit(ObjectIds.toObjectId(id));
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }
}
