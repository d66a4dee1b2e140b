package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class RefIndexes {
    private RefIndexes() {
    }

    /** The index of the refs at the given commits only. */
    public static CommitRefIndex restrict(Set<CommitId> ids, CommitRefIndex index, RepositoryServices services) {
        // Inverts the index to ref-to-commit for the given commits only. If a ref shows up under
        // two of the ids, it keeps the commit iterated last.
        final Map<GitRef, CommitId> targets = new HashMap<>();
        for (CommitId id : ids) {
            index.getRefs(id).forEach(ref -> targets.put(ref, id));
        }
        return new CommitRefIndex(targets);
    }
}
