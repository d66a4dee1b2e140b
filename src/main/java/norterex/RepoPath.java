package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A path in a repository with '/' separators, e.g. "lib/sub"; "" is the top. */
public final class RepoPath {
    public static final RepoPath ROOT = new RepoPath("");

    @NotNull
    private final String path;

    private RepoPath(@NotNull String path) {
        this.path = path;
    }

    /** Takes a git path as it is. */
    @NotNull
    public static RepoPath parse(@NotNull String path) {
        return path.isEmpty() ? ROOT : new RepoPath(path);
    }

    @NotNull
    public static RepoPath join(@NotNull RepoPath parent, @NotNull RepoPath child) {
        return parent.isEmpty() ? child : child.isEmpty() ? parent : new RepoPath(parent.path + "/" + child.path);
    }

    @NotNull
    public String getPath() {
        return path;
    }

    public boolean isEmpty() {
        return path.isEmpty();
    }

    /** The containing path; the top is its own parent. */
    @NotNull
    public RepoPath getParent() {
        return parse(path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
    }

    /** This path below prefix ("" for prefix itself), or null when it is not there. */
    @Nullable
    public RepoPath relativeTo(@NotNull RepoPath prefix) {
        if (prefix.isEmpty()) {
            return this;
        }
        if (path.equals(prefix.path)) {
            return ROOT;
        }
        return path.startsWith(prefix.path + "/") ? new RepoPath(path.substring(prefix.path.length() + 1)) : null;
    }

    /** The first segment, or null for the top. */
    @Nullable
    public RepoPath getFirstSegment() {
        return isEmpty() ? null : new RepoPath(path.split("/", 2)[0]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepoPath other && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
