package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A changed file of a repository's status: the revisions it lies between (null where it does not exist). */
public record FileChange(FilePath getPath, ChangeGroup getGroup, ChangeType getChangeType, @Nullable Revision getOldRevision,
                         @Nullable Revision getNewRevision, @Nullable File root) {
    @NotNull
    public static FileChange of(@NotNull File root, @NotNull StatusFiles.Entry entry) {
        final FilePath path = FilePath.of(entry.path());
        return switch (entry.kind()) {
            case ADDED -> new FileChange(path, ChangeGroup.INDEX, ChangeType.ADDED, null, Revision.INDEX, root);
            case CHANGED -> new FileChange(path, ChangeGroup.INDEX, ChangeType.MODIFIED, Revision.HEAD, Revision.INDEX, root);
            case REMOVED -> new FileChange(path, ChangeGroup.INDEX, ChangeType.REMOVED, Revision.HEAD, null, root);
            case MODIFIED -> new FileChange(path, ChangeGroup.WORKING_TREE, ChangeType.MODIFIED, Revision.INDEX, Revision.WORKING_TREE, root);
            case MISSING -> new FileChange(path, ChangeGroup.WORKING_TREE, ChangeType.REMOVED, Revision.INDEX, null, root);
            case UNTRACKED -> new FileChange(path, ChangeGroup.WORKING_TREE, ChangeType.ADDED, null, Revision.WORKING_TREE, root);
            // Unmerged: the index holds the conflict's stages, so the working tree is shown against HEAD.
            case CONFLICTING -> new FileChange(path, ChangeGroup.WORKING_TREE, ChangeType.MODIFIED, Revision.HEAD, Revision.WORKING_TREE, root);
        };
    }

    /** No renames are detected, so the old path is the path. */
    public FilePath getOldPath() {
        return getPath;
    }

    /** The file in the working tree; null when the change knows no repository. */
    @Nullable
    public static File getFile(@NotNull FileChange change) {
        return change.root != null ? new File(change.root, change.getPath.toOsPath()) : null;
    }
}
