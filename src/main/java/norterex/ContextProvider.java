/*
 * A marker interface that declares no methods.
 */
package norterex;

public interface ContextProvider {
}
