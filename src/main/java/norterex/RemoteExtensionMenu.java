package norterex;

import org.eclipse.swt.graphics.Point;

/** The extensions' entries for the remotes' branches of the selected commit; the hosting extensions add them. */
public final class RemoteExtensionMenu {
    public static void fill(Point cursor, LogContext selection, MenuBuilder menu, LogExtensions extensions, WindowManager window,
                            ViewContext context) {
        if (extensions instanceof HostingExtensions hosting) {
            hosting.fill(menu, selection, RefSpec::isRemoteBranch);
        }
    }
}
