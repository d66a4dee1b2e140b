/*
 * Picks an int color for a node drawn in a given lane.
 */
package norterex;

public interface Colorer {
    int colorOf(CommitNode node, int lane);
}
