package norterex;

/** The Log window's history of selections, for the back and forward commands, which are not there yet. */
public final class LogHistoryState {
    public LogHistoryState(Object... parts) {
    }
}
