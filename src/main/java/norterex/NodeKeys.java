package norterex;

/** The key a commit's graph node is found by: the commit id (CommitNode.getKey). */
final class NodeKeys {
    private NodeKeys() {
    }

    static Object keyOf(CommitId commit) {
        return commit;
    }
}
