/*
 * Creates the WorkingTreeState that reads working-tree status for a given LogModel.
 */
package norterex;

public interface WorkingTreeStateFactory {
    WorkingTreeState createWtState(LogModel model);
}
