package norterex;

import org.eclipse.swt.graphics.Point;

/** The extensions' entries for the local branches of the selected commit; the hosting extensions add them. */
public class BranchExtensionMenu {
    public static void fill(Point cursor, LogContext selection, MenuBuilder menu, LogExtensions extensions, WindowManager window) {
        if (extensions instanceof HostingExtensions hosting) {
            hosting.fill(menu, selection, RefSpec::isLocalBranch);
        }
    }
}
