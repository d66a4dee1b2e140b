/*
 * A TaskExecutor under another name, adding no methods of its own.
 */
package norterex;

public interface WorkQueue extends TaskExecutor {
}
