/*
 * The orders in which graph commits can be sorted.
 */
package norterex;

public enum SortOrder { DATE, TOPOLOGY, AUTHOR_DATE }
