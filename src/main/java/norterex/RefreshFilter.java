package norterex;

import java.util.List;

/** Which of a file Log's histories a refresh reloads; comes with file Logs. */
public final class RefreshFilter {
    public RefreshFilter(ToolbarModel toolbar, List<?> filters) {
    }
}
