/*
 * Branch filter option with a single constant, DEFAULT.
 */
package norterex;

public enum BranchFilter { DEFAULT }
