/*
 * Finds which commit an in-progress cherry-pick or revert is applying, read through JGit from the
 * repository's CHERRY_PICK_HEAD or REVERT_HEAD.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A cherry-pick or revert in progress, with the commit it applies. */
public record StageState(@NotNull CommitId baseId) {
    @Nullable
    public static StageState of(@NotNull GitRepository repo) {
        final Repository repository = repo.getRepository();
        try {
            // Cherry-pick is checked before revert. When neither is in progress, or the head
            // cannot be read, id is null and the method returns null.
            final ObjectId id = repo.isCherryPicking() ? repository.readCherryPickHead()
                                : repo.isReverting() ? repository.readRevertHead() : null;
            return id != null ? new StageState(ObjectIds.toCommitId(id)) : null;
        }
        catch (IOException e) {
            // IO failures are rethrown unchecked as RepositoryException.
            throw new RepositoryException(e);
        }
    }

    @NotNull
    public CommitId getBaseId() {
        return baseId;
    }
}
