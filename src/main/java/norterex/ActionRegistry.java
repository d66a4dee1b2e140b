/*
 * Receives each MenuAction paired with the Commands value it belongs to.
 */
package norterex;

public interface ActionRegistry {
    void consume(Commands command, MenuAction action);
}
