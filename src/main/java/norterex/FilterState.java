/*
 * An empty interface: implementing it demands no methods.
 */
package norterex;

public interface FilterState {
}
