/*
 * Declares no members; LogModel's empty-model constructor takes one.
 */
package norterex;

public interface LogListener {
}
