/*
 * Filters for nodes; the class adds nothing to what Filters defines.
 */
package norterex;

public final class NodeFilters extends Filters {
}
