/*
 * A marker interface that declares no methods of its own.
 */
package norterex;

public interface ChangeSource {
}
