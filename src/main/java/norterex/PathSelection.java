package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The path nodes of a view (the investigate view's changes panel) that an ActionContext hands to commands. */
public interface PathSelection {
    @Nullable
    RepositoryRoot getRepositoryRoot();

    SelectionState getSelectionState();

    /** The node of the line or row that has the focus, if that is not the selection's. */
    @Nullable
    PathNode getFocusedNode();

    List<PathNode> getSelectedNodes();
}
