package norterex;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.Nullable;

/** The loaded commits (message, persons, parents) by id, so a Log rebuild need not read them again. */
public final class CommitStore {
    private final Map<CommitId, RevCommit> commits = new ConcurrentHashMap<>();

    /** Keeps the commits of the nodes a node-cache update loaded. */
    public void update(Map<CommitId, RevCommit> loaded, List<CommitId> nodes) {
        for (CommitId id : nodes) {
            final RevCommit commit = loaded.get(id);
            if (commit != null) {
                commits.put(id, commit);
            }
        }
    }

    @Nullable
    RevCommit get(CommitId id) {
        return commits.get(id);
    }
}
