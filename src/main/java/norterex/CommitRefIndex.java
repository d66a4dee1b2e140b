/*
 * Inverts a map from each ref to its target commit into the set of refs at each commit, so refs
 * can be looked up by commit id.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The refs at each commit. */
public final class CommitRefIndex {
    private final Map<CommitId, Set<GitRef>> refs = new HashMap<>();

    CommitRefIndex(Map<GitRef, CommitId> targets) {
        targets.forEach((ref, id) -> refs.computeIfAbsent(id, k -> new HashSet<>()).add(ref));
    }

    public Collection<CommitId> getCommitIds() {
        return refs.keySet();
    }

    public Set<GitRef> getRefs(CommitId id) {
        // A commit that no ref points at gets an empty immutable set, never null.
        return refs.getOrDefault(id, Set.of());
    }
}
