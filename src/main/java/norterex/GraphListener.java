/*
 * Callback GraphView invokes with the selected nodes after each selection change.
 */
package norterex;

import java.util.List;

public interface GraphListener {
    void selectionChanged(List<CommitNode> selection);
}
