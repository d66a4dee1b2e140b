package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

/** Fills a popup menu before it shows (cursor in the control's coordinates) and releases it after. */
public interface ContextMenuProvider {
    void populateMenu(Menu menu, Point cursor);

    void disposeMenu(Menu menu);
}
