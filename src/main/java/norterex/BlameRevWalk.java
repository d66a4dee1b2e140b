package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

/** A walk whose commits are GraphCommits, the CommitInfo that BlameBuilder reads. */
final class BlameRevWalk extends RevWalk {
    BlameRevWalk(BlameBuilder owner, Repository repository) {
        super(repository);
    }

    @Override
    protected RevCommit createCommit(AnyObjectId id) {
        return new GraphCommit(id);
    }
}
