package norterex;

import org.eclipse.swt.graphics.Point;

/** The extensions' entries for the tags of the selected commit. */
public final class TagExtensionMenu extends BranchExtensionMenu {
    public static void fill(Point cursor, LogContext selection, MenuBuilder menu, LogExtensions extensions, WindowManager window) {
        if (extensions instanceof HostingExtensions hosting) {
            hosting.fill(menu, selection, RefSpec::isTag);
        }
    }
}
