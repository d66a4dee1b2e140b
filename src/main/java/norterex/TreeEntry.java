/*
 * Holds one path's ids and modes without any checks. Only code in this package can build one,
 * because the constructor is package-private. Each getter returns the reference it was given.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One path of a LocalTree: its id and mode in HEAD (old) and in the index (new); null where absent. */
public final class TreeEntry {
    private final RepoPath path;
    private final ObjectId oldId;
    private final FileMode oldMode;
    private final ObjectId newId;
    private final FileMode newMode;

    /**
     * A null old pair means the path is absent from HEAD, and a null new pair means it is absent
     * from the index; each argument is stored as given.
     */
    TreeEntry(@NotNull RepoPath path, @Nullable ObjectId oldId, @Nullable FileMode oldMode, @Nullable ObjectId newId,
              @Nullable FileMode newMode) {
        this.path = path;
        this.oldId = oldId;
        this.oldMode = oldMode;
        this.newId = newId;
        this.newMode = newMode;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Nullable
    public ObjectId getOldId() {
        return oldId;
    }

    @Nullable
    public FileMode getOldMode() {
        return oldMode;
    }

    @Nullable
    public ObjectId getNewId() {
        return newId;
    }

    @Nullable
    public FileMode getNewMode() {
        return newMode;
    }
}
