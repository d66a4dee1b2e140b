package norterex;

/** Keeps every node; asks for a publish every thousand nodes so a long walk shows early. */
public class AllNodesCollector extends NodeCollector {
    @Override
    boolean collect(CommitNode node, CommitId[] parentIds) {
        keep(node, parentIds);
        return nodes.size() % 1000 == 0;
    }
}
