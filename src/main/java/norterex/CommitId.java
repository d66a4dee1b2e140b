package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * The id of a commit (or of a tree or blob where the code says so). ObjectIds converts from and
 * to JGit's ids.
 */
public record CommitId(@NotNull ObjectId objectId) {
    /** The full hex id. */
    @NotNull
    public String getName() {
        return objectId.name();
    }

    @NotNull
    public String getHash() {
        return getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
