/*
 * Collects, with JGit's RevWalk, the commits reachable from one of two ids but not from the other,
 * in both directions. setLeft and setRight must both be called before collect. collect then runs
 * two separate walks, left excluding right and right excluding left, and appends the results to
 * the caller's two lists in walk order.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The commits only one of two commits reaches, as "git rev-list --left-right left...right" lists them. */
public final class CommitDifference {
    private final GitRepository repository;
    private CommitId left;
    private CommitId right;

    private CommitDifference(GitRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public static CommitDifference create(@NotNull GitRepository repository) {
        return new CommitDifference(repository);
    }

    public void setLeft(@NotNull CommitId left) {
        this.left = left;
    }

    public void setRight(@NotNull CommitId right) {
        this.right = right;
    }

    public void collect(@NotNull List<CommitId> leftOnly, @NotNull List<CommitId> rightOnly, @Nullable RevFilter filter,
                        boolean firstParent, @NotNull WalkMode mode) {
        walk(left, right, leftOnly, filter, firstParent);
        walk(right, left, rightOnly, filter, firstParent);
    }

    private void walk(CommitId from, CommitId not, List<CommitId> into, @Nullable RevFilter filter, boolean firstParent) {
        // Each walk opens its own RevWalk, which try-with-resources closes; an IOException from
        // parsing or walking is rethrown as RepositoryException.
        try (RevWalk walk = new RevWalk(repository.getRepository())) {
            walk.setFirstParent(firstParent);
            // A null filter lets every commit through.
            walk.setRevFilter(filter != null ? filter : RevFilter.ALL);
            walk.markStart(walk.parseCommit(from.objectId()));
            // E.g. with from at A, whose parent is B, and not at B, only A is added; commits
            // reachable from both ids are never listed.
            walk.markUninteresting(walk.parseCommit(not.objectId()));
            for (RevCommit commit : walk) {
                into.add(ObjectIds.toCommitId(commit));
            }
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }
}
