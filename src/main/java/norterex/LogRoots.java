/*
 * Collects the refs a filter accepts and the commits they point at, plus an optional anchor
 * commit, as the starting points of a Log walk.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The refs a Log shows and the commits it walks from: their targets, and an anchor commit if given. */
public final class LogRoots extends WalkStats {
    public LogRoots(Set<CommitId> ids, Set<GitRef> refs) {
        super(ids, refs);
    }

    @NotNull
    public static LogRoots of(@NotNull RefStore store, @NotNull RefFilter filter, @Nullable CommitId anchor) {
        final Set<GitRef> refs = new HashSet<>();
        final Set<CommitId> ids = new HashSet<>();
        // Two accepted refs on one commit add a single id, since ids is a set; a rejected ref adds
        // neither its name nor its target.
        store.getTargets().forEach((ref, id) -> {
            if (filter.accepts(ref)) {
                refs.add(ref);
                ids.add(id);
            }
        });
        if (anchor != null) {
            ids.add(anchor);
        }
        return new LogRoots(ids, refs);
    }

    /**
     * Ids are kept as WalkStats' secondary set and refs as its primary one.
     */
    public Set<CommitId> getIds() {
        return getSecondary();
    }

    public Set<GitRef> getRefs() {
        return getPrimary();
    }
}
