/*
 * Gives a view's commands their window and the queue that runs them.
 */
package norterex;

public interface ViewContext {
    AbstractWindow getWindow();

    CommandQueue getDispatcher();
}
