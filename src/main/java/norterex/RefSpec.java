package norterex;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/** A ref by its full name, e.g. "refs/heads/main" or "HEAD". Equal when the names are. */
public class RefSpec implements RevisionSpec {
    public static final RefSpec HEAD = new RefSpec(Constants.HEAD);
    public static final RefSpec FETCH_HEAD = new RefSpec(Constants.FETCH_HEAD);

    @NotNull
    private final String name;

    RefSpec(@NotNull String name) {
        this.name = name;
    }

    /** Local and remote-tracking branches come back as BranchRef. */
    @NotNull
    public static RefSpec of(@NotNull String name) {
        return name.startsWith(Constants.R_HEADS) || name.startsWith(Constants.R_REMOTES)
               ? new BranchRef(name) : new RefSpec(name);
    }

    @NotNull
    public final String getName() {
        return name;
    }

    /** The short name, e.g. "main" or "origin/main". */
    @Override
    @NotNull
    public String getDisplayName() {
        return Repository.shortenRefName(name);
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof RefSpec other && name.equals(other.name);
    }

    @Override
    public final int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
