package norterex;

import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.util.ISVNDebugLog;
import org.tmatesoft.svn.util.SVNDebugLog;

/** SVNKit's log, and where its connection traffic goes when connection logging is on. */
public final class SvnConnectionLog {
    @Nullable
    private static volatile PrintStream output;


    public static void install(@NotNull ISVNDebugLog log, @Nullable PrintStream trafficOutput) {
        output = trafficOutput;
        SVNDebugLog.setDefaultLog(log);
    }

    /** The connection log, or null when connections are not logged. */
    @Nullable
    public static PrintStream getOutput() {
        return output;
    }
}
