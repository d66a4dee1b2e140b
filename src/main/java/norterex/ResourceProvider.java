/*
 * Gives callers a ViewContext through getContext.
 */
package norterex;

public interface ResourceProvider {
    ViewContext getContext();
}
