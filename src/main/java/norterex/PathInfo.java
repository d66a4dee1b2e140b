package norterex;

import org.jetbrains.annotations.NotNull;

/** What a path node stands for: its path and the commit it is at (null: none). */
final class PathInfo {
    private PathInfo() {
    }

    @NotNull
    static UpdateFileSet<FilePath, CommitId> resolve(@NotNull PathNode node) {
        return new UpdateFileSet<>(node.getFilePath(), node.commit());
    }
}
