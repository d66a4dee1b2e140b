package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit as the graph and blame read it. It declares no getId(): RevCommit, which implementers
 * extend, has a final getId() of another type.
 */
public interface CommitInfo {
    @NotNull
    CommitId getCommitId();

    @NotNull
    CommitDetails getInfo(@Nullable WorktreeState cache);

    /** The parents in order; they carry their ids, and may need parsing before their trees are read. */
    @NotNull
    CommitInfo[] getParentCommits();

    @NotNull
    ObjectId getTreeId();

    @NotNull
    AnyObjectId getObjectId();

    /** RevCommit's own method where an implementer extends it. */
    default PersonIdent getCommitterIdent() {
        return getInfo(null).getCommitter().toPersonIdent();
    }
}
