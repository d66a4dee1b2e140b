/*
 * An enum with a single constant; DEFAULT is the only commit order.
 */
package norterex;

public enum CommitOrder { DEFAULT }
