/*
 * An empty interface for a Log pane; it declares no methods.
 */
package norterex;

public interface LogPane {
}
