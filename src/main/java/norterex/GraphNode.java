package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the Log graph: its commit id (none for the index and working-tree rows), its links to
 * parent and child nodes, and its ref entries. A node the walk never reached (a tip) stays not ready.
 */
public abstract class GraphNode extends GraphNodeBase {
    @Nullable
    private final CommitId id;
    private final boolean visible;
    private final List<GraphNode> parents = new ArrayList<>();
    private final List<GraphNode> children = new ArrayList<>();
    private List<RefEntry> refEntries = List.of();
    private boolean ready;
    private int flags;
    private int position;

    protected GraphNode(@Nullable CommitId id, boolean visible) {
        this.id = id;
        this.visible = visible;
    }

    @Nullable
    public CommitId getId() {
        return id;
    }

    @Nullable
    public CommitId getCommitId() {
        return id;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The commit time, Long.MAX_VALUE until the commit is loaded. */
    public long getTime() {
        return getTimestamp();
    }

    protected abstract long getTimestamp();

    /** Marks the node's commit as loaded. */
    public void markReady() {
        ready = true;
    }

    /** A parent the walk did not load, at the graph's boundary. */
    public boolean isTip() {
        return !ready;
    }

    @NotNull
    public Collection<GraphNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /** The parent nodes, first parent first. */
    @NotNull
    List<GraphNode> getParentNodes() {
        return Collections.unmodifiableList(parents);
    }

    protected void applyFlag(int flag) {
        flags |= flag;
    }

    protected void link(GraphNode parent) {
        parents.add(parent);
        parent.children.add(this);
    }

    protected void unlink(GraphNode parent) {
        parents.remove(parent);
        parent.children.remove(this);
    }

    protected void applyList(List<RefEntry> entries) {
        refEntries = List.copyOf(entries);
    }

    /** The parents' commit ids, first parent first. */
    @NotNull
    public List<CommitId> getParentIds() {
        return parents.stream().map(GraphNode::getCommitId).filter(java.util.Objects::nonNull).toList();
    }

    /** Where the Log's graph shows the node; set when it is laid out. */
    @NotNull
    public Position getPosition() {
        return new Position(position);
    }

    void setPosition(int position) {
        this.position = position;
    }

    @NotNull
    public List<RefEntry> getRefEntries() {
        return refEntries;
    }

    /** Copies the fields of source to target and links target to the copies of source's parents; parents without a copy are left out. */
    static void copyFields(GraphNode source, GraphNode target, Map<?, ?> copies) {
        target.refEntries = source.refEntries;
        target.ready = source.ready;
        target.flags = source.flags;
        for (GraphNode parent : source.parents) {
            final Object copy = copies.get(parent);
            if (copy != null) {
                target.link((GraphNode) copy);
            }
        }
    }
}
