package norterex;

import org.eclipse.swt.graphics.Image;

/** The tab showing a graph pane. */
public final class GraphTab extends Tab {
    public GraphTab(HistoryGraphPanel panel, String id, Image icon, TabHost host) {
        super(id, icon);
    }
}
