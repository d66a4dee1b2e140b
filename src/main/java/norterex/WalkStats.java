package norterex;

import java.util.Set;

/** The refs and commits a log walk starts from (LogRoots). */
public class WalkStats {
    private final Set<GitRef> refs;
    private final Set<CommitId> ids;

    WalkStats(Set<CommitId> ids, Set<GitRef> refs) {
        this.ids = ids;
        this.refs = refs;
    }

    static WalkStats create() {
        return new WalkStats(Set.of(), Set.of());
    }

    public Set<GitRef> getPrimary() {
        return refs;
    }

    public Set<CommitId> getSecondary() {
        return ids;
    }
}
