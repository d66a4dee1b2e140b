package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Collects the nodes of a Log walk, which comes children first, and links each node to its
 * parents in order once all of them have come; finish links the rest to placeholders.
 */
public abstract class NodeCollector extends CommitGraph {
    final List<CommitNode> nodes = new ArrayList<>();
    final Map<CommitId, CommitNode> byId = new HashMap<>();
    private final Map<CommitNode, CommitId[]> unlinked = new LinkedHashMap<>();
    private final Map<CommitId, List<CommitNode>> waiting = new HashMap<>();
    private int depth;

    public void add(CommitNode node, CommitId[] parentIds, CancelHandle cancel) {
        addNode(node, parentIds, cancel);
    }

    @Override
    boolean addNode(CommitNode node, CommitId[] parentIds, CancelHandle cancel) {
        depth++;
        return collect(node, parentIds);
    }

    /** Keeps the node; true asks for publishing. */
    abstract boolean collect(CommitNode node, CommitId[] parentIds);

    void keep(CommitNode node, CommitId[] parentIds) {
        nodes.add(node);
        byId.put(node.getCommitId(), node);
        unlinked.put(node, parentIds);
        for (CommitId id : parentIds) {
            if (!byId.containsKey(id)) {
                waiting.computeIfAbsent(id, k -> new ArrayList<>()).add(node);
            }
        }
        final List<CommitNode> children = waiting.remove(node.getCommitId());
        if (children != null) {
            children.forEach(child -> link(child, null));
        }
        link(node, null);
    }

    /** Links the child once its parents are all there, or (with a placeholder factory) now. */
    private void link(CommitNode child, Function<CommitId, CommitNode> placeholder) {
        final CommitId[] parentIds = unlinked.get(child);
        if (parentIds == null) {
            return;
        }
        for (CommitId id : parentIds) {
            if (!byId.containsKey(id) && placeholder == null) {
                return;
            }
        }
        unlinked.remove(child);
        for (CommitId id : parentIds) {
            CommitNode parent = byId.get(id);
            if (parent == null) {
                parent = placeholder.apply(id);
                byId.put(id, parent);
            }
            child.linkParent(parent);
        }
    }

    @Override
    public List<CommitNode> getNodes() {
        return nodes;
    }

    @Override
    public boolean needsVerification() {
        return false;
    }

    @Override
    int getDepth() {
        return depth;
    }

    /**
     * Links the nodes still missing parents to placeholders (not in the node list) and returns the
     * ref entries of the nodes left out.
     */
    public Set<RefEntry> finish(boolean complete, Function<CommitId, CommitNode> placeholder) {
        new ArrayList<>(unlinked.keySet()).forEach(node -> link(node, placeholder));
        return Set.of();
    }
}
