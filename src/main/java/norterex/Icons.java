/*
 * Keeps one 16-by-16 image, made on the first call and shared by all later calls.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class Icons {
    private static Image graph;

    public static synchronized Image getGraph() {
        return graph != null ? graph : (graph = new Image(Ui.getDisplay(), 16, 16));
    }
}
