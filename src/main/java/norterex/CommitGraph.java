package norterex;

import java.util.List;

/** The node collector as CommitProcessor names it (NodeCollector). */
public abstract class CommitGraph {
    /** Adds a walked node with its parents' ids; true asks for the nodes so far to be published. */
    abstract boolean addNode(CommitNode node, CommitId[] parentIds, CancelHandle cancel);

    public abstract List<CommitNode> getNodes();

    /** Whether the nodes must be verified. */
    public abstract boolean needsVerification();

    /** The number of nodes walked so far. */
    abstract int getDepth();
}
