/*
 * Memoizes each node's color from the wrapped colorer; weak keys let entries vanish once their
 * nodes are no longer referenced.
 */
package norterex;

import java.util.Map;
import java.util.WeakHashMap;

/** Keeps each node's color while the graph is drawn again. */
public final class CachingColorer implements Colorer {
    private final Colorer colorer;
    private final Map<CommitNode, Integer> colors = new WeakHashMap<>();

    public CachingColorer(GraphDataSource rows, ColorerAdapter colorer) {
        this.colorer = colorer;
    }

    @Override
    public int colorOf(CommitNode node, int lane) {
        // The lane of a node's first call decides its color; later lanes are ignored.
        return colors.computeIfAbsent(node, n -> colorer.colorOf(n, lane));
    }
}
