package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/** A relative path with '/' separators, e.g. "jre/bin/java"; "" is the root. */
public record FilePath(String path) {
    public static final FilePath ROOT = new FilePath("");

    public static FilePath of(String path) {
        return new FilePath(path.replace('\\', '/').replaceAll("^/+|/+$", ""));
    }

    /** This path below base ("" for base itself), or null outside base. */
    @Nullable
    public FilePath relativeTo(FilePath base) {
        if (base.isEmpty() || path.equals(base.path)) {
            return new FilePath(base.isEmpty() ? path : "");
        }
        return path.startsWith(base.path + "/") ? new FilePath(path.substring(base.path.length() + 1)) : null;
    }

    public boolean isEmpty() {
        return path.isEmpty();
    }

    public String getPath() {
        return path;
    }

    public String getPathString() {
        return path;
    }

    public String getRelativePath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }

    /** The path with the platform's separator. */
    public String toOsPath() {
        return path.replace('/', File.separatorChar);
    }

    public String toGitPath() {
        return path;
    }

    /** The last segment; "" for the root. */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getLastSegment() {
        return getName();
    }

    /** True only for a path such as "C:/x" that names a drive; of() drops a leading '/'. */
    public boolean isAbsolute() {
        return new File(path).isAbsolute();
    }
}
