package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

/** The details of a commit the path walk gave. */
public class NodeDetails extends ParsedCommitDetails {
    public NodeDetails(RevCommit commit, WalkState state, CheckoutHistory history, RevWalk walk) {
        super(commit, state, history, walk);
    }
}
