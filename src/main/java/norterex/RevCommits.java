package norterex;

import java.lang.reflect.Array;

import org.eclipse.jgit.revwalk.RevCommit;

public final class RevCommits {
    private RevCommits() {
    }

    /** The parents in an array of the commit's own class, which a walk makes for all its commits (e.g. GraphCommit). */
    public static RevCommit[] parentsOf(RevCommit commit) {
        final RevCommit[] parents = (RevCommit[]) Array.newInstance(commit.getClass(), commit.getParentCount());
        System.arraycopy(commit.getParents(), 0, parents, 0, parents.length);
        return parents;
    }
}
