/*
 * A single callback, update, called to refresh the toolbar.
 */
package norterex;

public interface ToolbarUpdater {
    void update();
}
