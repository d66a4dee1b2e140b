/*
 * Branch grouping option with a single constant, DEFAULT.
 */
package norterex;

public enum BranchGrouping { DEFAULT }
