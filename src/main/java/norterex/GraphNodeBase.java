package norterex;

/** A node of a graph that can be linked to others. */
public abstract class GraphNodeBase {
    protected abstract void linkNode(GraphNodeBase node);

    protected abstract void unlinkNode(GraphNodeBase node);
}
