/*
 * Groups a GraphController, TaskRunner and ErrorHandler into one value that can be passed around.
 */
package norterex;

public record PanelHost(GraphController controller, TaskRunner runner, ErrorHandler errorHandler) {
}
