package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The changed paths of a repository: staged ones first, then those of the working tree. */
public final class StatusFiles {
    public enum Kind {
        /** Staged. */
        ADDED, CHANGED, REMOVED,
        /** Not staged. */
        MODIFIED, MISSING, UNTRACKED,
        /** Unmerged. */
        CONFLICTING
    }

    public record Entry(@NotNull String path, @NotNull Kind kind) {
    }

    private static final StatusFiles EMPTY = new StatusFiles(List.of());

    @NotNull
    private final List<Entry> files;

    public StatusFiles(@NotNull List<Entry> files) {
        this.files = List.copyOf(files);
    }

    @NotNull
    public static StatusFiles empty() {
        return EMPTY;
    }

    /** A path may come twice, e.g. changed in the index and again in the working tree. */
    @NotNull
    public List<Entry> getFiles() {
        return files;
    }

    static void add(@NotNull List<Entry> files, @NotNull Collection<String> paths, @NotNull Kind kind) {
        paths.stream().sorted().forEach(path -> files.add(new Entry(path, kind)));
    }
}
