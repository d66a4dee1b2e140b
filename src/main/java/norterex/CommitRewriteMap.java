package norterex;

import org.jetbrains.annotations.Nullable;

/** The commits a view shows in place of others, as an edit in progress rewrites them; a plain view rewrites none. */
public class CommitRewriteMap implements CommitRewriteView {
    /** The commit that id stands in for, or null. */
    @Nullable
    public CommitId getParentId(CommitId id) {
        return null;
    }

    @Nullable
    public CommitId getBaseId(CommitId id) {
        return null;
    }

    @Nullable
    public WalkState getWalkState(CommitId parentId) {
        return null;
    }
}
