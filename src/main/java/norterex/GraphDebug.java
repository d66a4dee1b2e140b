package norterex;

import java.util.HashSet;
import java.util.List;

/** Consistency checks of the Log graph, on with -Dnorterex.debug.graph=true. */
public final class GraphDebug {
    public static final boolean ENABLED = Boolean.getBoolean("norterex.debug.graph");

    private GraphDebug() {
    }

    /** Each node once, and every parent link known to the parent as a child link. */
    public static void validate(List<CommitNode> nodes) {
        if (!ENABLED) {
            return;
        }
        Check.assertTrue(new HashSet<>(nodes).size() == nodes.size());
        for (CommitNode node : nodes) {
            for (Object parent : node.getParents()) {
                Check.assertTrue(((GraphNode) parent).getChildren().contains(node));
            }
        }
    }
}
