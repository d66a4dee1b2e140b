package norterex;

import org.jetbrains.annotations.NotNull;

/** What a path node stands for: its path and the commit it is at (null: none). */
final class PathInfo {
    private PathInfo() {
    }

    @NotNull
    static Pair<FilePath, CommitId> resolve(@NotNull PathNode node) {
        return new Pair<>(node.getFilePath(), node.commit());
    }
}
