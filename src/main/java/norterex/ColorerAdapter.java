/*
 * Forwards every colorOf call unchanged to the wrapped colorer.
 */
package norterex;

public record ColorerAdapter(Colorer source, boolean b) implements Colorer {
    @Override
    public int colorOf(CommitNode node, int lane) {
        return source.colorOf(node, lane);
    }
}
