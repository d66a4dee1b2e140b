package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefResolver {
    private RefResolver() {
    }

    /**
     * HEAD's ref (its branch, or RefSpec.HEAD when detached) and commit. The commit is null in an
     * unborn repository, both are null without HEAD.
     */
    @NotNull
    static Pair<RefSpec, CommitId> resolveHead(@NotNull Repository repo) {
        try {
            final Ref head = repo.exactRef(Constants.HEAD);
            if (head == null) {
                return new Pair<>(null, null);
            }
            final RefSpec ref = head.isSymbolic() ? RefSpec.of(head.getTarget().getName()) : RefSpec.HEAD;
            return new Pair<>(ref, resolveRef(repo, head));
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /** The commit the ref points to, through annotated tags; null if it names no commit. */
    @Nullable
    static CommitId resolveRef(@NotNull Repository repo, @NotNull Ref ref) {
        final ObjectId id = ref.getObjectId();
        if (id == null) {
            return null;
        }
        try (RevWalk walk = new RevWalk(repo)) {
            final RevObject object = walk.peel(walk.parseAny(id));
            return object instanceof RevCommit ? ObjectIds.toCommitId(object) : null;
        }
        catch (MissingObjectException e) {
            return null;
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }
}
