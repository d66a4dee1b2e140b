/*
 * Marker interface that Graph implements, declaring no members itself.
 */
package norterex;

public interface GraphDataSource {
}
