/*
 * Wraps a JGit Repository together with a map of the commits read through it, and collects a ref's
 * earlier commit ids from its reflog. The map is mutable and handed out directly, so
 * RepositoryServices.updateNodeCache fills it in place while it walks commits.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/** A JGit repository as the services read it. */
public final class RepositoryWrapper {
    @NotNull
    private final Repository repository;
    private final Map<CommitId, RevCommit> commitInfos = new HashMap<>();

    public RepositoryWrapper(@NotNull Repository repository) {
        this.repository = repository;
    }

    @NotNull
    public Repository getRepository() {
        return repository;
    }

    /** The commits read through this wrapper, by id. */
    @NotNull
    public Map<CommitId, RevCommit> getCommitInfos() {
        // Returns the live map, not a copy; it is a plain HashMap with no locking of its own.
        return commitInfos;
    }

    /** The commits the ref pointed to before, from its reflog (empty without one). */
    @NotNull
    public static Collection<CommitId> previousCommits(@NotNull RefSpec ref, @NotNull RepositoryWrapper wrapper) {
        try {
            // A null reader, as for a ref without a reflog, is treated as having no entries.
            final ReflogReader reader = wrapper.repository.getRefDatabase().getReflogReader(ref.getName());
            // A set, so an old id recorded by several reflog entries appears only once.
            final Set<CommitId> ids = new HashSet<>();
            for (ReflogEntry entry : reader != null ? reader.getReverseEntries() : List.<ReflogEntry>of()) {
                ids.add(ObjectIds.toCommitId(entry.getOldId()));
            }
            return ids;
        }
        catch (IOException e) {
            // I/O failures surface unchecked as RepositoryException.
            throw new RepositoryException(e);
        }
    }
}
