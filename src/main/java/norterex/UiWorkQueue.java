package norterex;

/**
 * Adds no members to WorkQueue; it only gives the queue a type of its own.
 */
public interface UiWorkQueue extends WorkQueue {
}
