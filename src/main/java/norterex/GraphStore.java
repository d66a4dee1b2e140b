/*
 * Marker interface declaring no methods or constants of its own.
 */
package norterex;

public interface GraphStore {
}
