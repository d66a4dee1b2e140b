/*
 * An enum with one constant, so DEFAULT is the only value a task context can take.
 */
package norterex;

public enum TaskContext { DEFAULT }
