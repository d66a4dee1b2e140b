package norterex;

import org.jetbrains.annotations.NotNull;

/** Reads a graph that a GraphWalker has loaded. */
public interface GraphVisitor {
    void run(@NotNull GraphView view);
}
