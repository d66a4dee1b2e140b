package norterex;

import org.eclipse.swt.widgets.Display;

/** A Log window as the parts it creates see it. */
public interface LogViewContext extends ContextProvider {
    LogData getLogData();

    FilterState getFilterState();

    LogOptions getModel();

    /** Whether the Log follows HEAD only (log.onlyHead, for a file or directory Log). */
    boolean isHeadOnly();

    ChangeSource getFileChangeSource();

    TaskRunner getGraphState();

    Display getDisplay();
}
