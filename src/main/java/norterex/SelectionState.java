package norterex;

import org.jetbrains.annotations.Nullable;

/** A view's path selection: whether it is the root's, the root's node, and how many nodes are selected. */
public record SelectionState(boolean isRootSelection, @Nullable PathNode rootNode, int size) {
}
