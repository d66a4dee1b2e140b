package norterex;

import org.eclipse.swt.widgets.Control;

/** Holds a graph pane's viewer and rebuilds its header menu. */
public interface ViewerHolder {
    void update(boolean force, MenuContributor menu);

    Control getControl();
}
