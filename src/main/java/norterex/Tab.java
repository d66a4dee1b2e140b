package norterex;

import org.eclipse.swt.graphics.Image;

/** A tab of a graph pane. */
public class Tab {
    public Tab(String id, Image icon) {
    }
}
