/*
 * Branches layout option with a single constant, DEFAULT.
 */
package norterex;

public enum BranchesLayout { DEFAULT }
