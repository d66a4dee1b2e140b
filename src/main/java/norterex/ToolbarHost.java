/*
 * Lets a caller reset the toolbar and get the menu action it contributes.
 */
package norterex;

public interface ToolbarHost {
    void reset();

    MenuAction getContribution();
}
