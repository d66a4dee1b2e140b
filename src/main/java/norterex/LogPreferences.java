package norterex;

/** The Log windows' preferences, which are the graph's too: the working-tree rows show when there are changes. */
public final class LogPreferences {
    public boolean isWorkingTreeVisible() {
        return true;
    }

    public LogPreferences getGraphPreferences() {
        return this;
    }
}
