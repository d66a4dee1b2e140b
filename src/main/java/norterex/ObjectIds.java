package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

public final class ObjectIds {
    private ObjectIds() {
    }

    @NotNull
    public static ObjectId toObjectId(@NotNull CommitId id) {
        return id.objectId();
    }

    /** Copies the id, so a mutable id or a parsed commit is not kept. */
    @NotNull
    public static CommitId toCommitId(@NotNull AnyObjectId id) {
        return new CommitId(id.copy());
    }

    public static boolean isValid(@NotNull String hex) {
        return ObjectId.isId(hex);
    }

    /** Parses a full hex id; anything else throws. */
    @NotNull
    public static CommitId parse(@NotNull String hex) {
        try {
            return new CommitId(ObjectId.fromString(hex));
        }
        catch (IllegalArgumentException e) {
            throw new RepositoryException("'" + hex + "' is not a commit id.", e);
        }
    }
}
