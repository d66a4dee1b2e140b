/*
 * Callback that receives a filter's text when it changes.
 */
package norterex;

public interface FilterListener {
    void filterChanged(String text);
}
