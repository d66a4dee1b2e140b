/*
 * Wraps a full ref name and derives its kind, remote and short forms from the name's prefix.
 * Equality and hashing use the name alone, so a BranchRef from of() equals a plain RefSpec with
 * the same name. The constructor is package-private, so code outside the package gets instances
 * from the factories and the HEAD and FETCH_HEAD constants.
 */
package norterex;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A ref by its full name, e.g. "refs/heads/main" or "HEAD". Equal when the names are. */
public class RefSpec implements RevisionSpec, RefInfo, DisplayAnchor {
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
    public static RefSpec branch(@NotNull String shortName) {
        return of(Constants.R_HEADS + shortName);
    }

    @NotNull
    public static RefSpec remoteBranch(@NotNull String remote, @NotNull String branch) {
        return of(Constants.R_REMOTES + remote + "/" + branch);
    }

    @NotNull
    public static RefSpec tag(@NotNull String shortName) {
        // Same class as of() would give, since a tags name matches neither branch prefix.
        return new RefSpec(Constants.R_TAGS + shortName);
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getFullName() {
        return name;
    }

    /** The name without refs/heads/, refs/tags/ or refs/remotes/<remote>/. */
    @NotNull
    public final String getShortName() {
        // Example: for "refs/remotes/origin/main" the remote is "origin", so the cut starts at 13
        // + 6 + 1 = 20 and gives "main". A local branch "refs/heads/feature/x" falls back to the
        // display name, "feature/x".
        final String remote = getRemoteName();
        return remote != null ? name.substring(Constants.R_REMOTES.length() + remote.length() + 1) : getDisplayName();
    }

    public final boolean isTag() {
        return name.startsWith(Constants.R_TAGS);
    }

    public final boolean isRemoteBranch() {
        return isRemoteBranch(false);
    }

    /** HEAD, or with remotes also a remote's HEAD (refs/remotes/origin/HEAD). */
    public final boolean isHead(boolean remotes) {
        // With remotes, "refs/remotes/origin/HEAD" also counts, because it has a remote and ends
        // with "/HEAD".
        return name.equals(Constants.HEAD) || remotes && getRemoteName() != null && name.endsWith("/" + Constants.HEAD);
    }

    public final boolean isLocalBranch() {
        return name.startsWith(Constants.R_HEADS);
    }

    /** A remote-tracking branch; refs/remotes/<remote>/HEAD only with includeHead. */
    public final boolean isRemoteBranch(boolean includeHead) {
        return getRemoteName() != null && (includeHead || !name.endsWith("/" + Constants.HEAD));
    }

    /** The remote of a remote-tracking branch, else null. */
    @Nullable
    public final String getRemoteName() {
        // Searches for the slash after the remote's name; "refs/remotes/origin" with no later
        // slash gets -1 and so no remote.
        final int end = name.indexOf('/', Constants.R_REMOTES.length());
        return name.startsWith(Constants.R_REMOTES) && end > 0 ? name.substring(Constants.R_REMOTES.length(), end) : null;
    }

    @Nullable
    public final Remote getRemote() {
        final String remote = getRemoteName();
        return remote != null ? new Remote(remote) : null;
    }

    /** The short name, e.g. "main" or "origin/main". */
    @Override
    @NotNull
    public String getDisplayName() {
        // JGit's shortenRefName strips refs/heads/, refs/tags/ or refs/remotes/, so a remote
        // branch keeps its remote, as in "origin/main".
        return Repository.shortenRefName(name);
    }

    @Override
    public boolean isSymbolic() {
        // Decided by name only: just "HEAD" is symbolic, whether or not it is detached in the
        // repository.
        return name.equals(Constants.HEAD);
    }

    @Override
    public boolean isLocal() {
        return isLocalBranch();
    }

    @Override
    public boolean isRemote(boolean includeHead) {
        return isRemoteBranch(includeHead);
    }

    @Override
    @NotNull
    public String getBranchName() {
        return getShortName();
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
