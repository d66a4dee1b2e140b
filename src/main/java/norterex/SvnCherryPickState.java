package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A cherry-pick from Subversion: the revisions still to commit, null when none are recorded. */
public final class SvnCherryPickState {
    @Nullable
    private final RevisionSet revisions;

    SvnCherryPickState(@Nullable RevisionSet revisions) {
        this.revisions = revisions;
    }

    @NotNull
    public static SvnCherryPickState of(@NotNull RevisionSet revisions) {
        return new SvnCherryPickState(revisions);
    }

    @Nullable
    public RevisionSet getRevisions() {
        return revisions;
    }
}
