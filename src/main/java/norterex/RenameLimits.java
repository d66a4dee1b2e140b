package norterex;

import org.eclipse.jgit.diff.RenameDetector;
import org.jetbrains.annotations.NotNull;

/** The rename-detection limits set at start-up; JGit keeps them per detector, so each passes {@link #apply}. */
public final class RenameLimits {
    private static volatile int fileSizeLimit = 1_000_000;
    private static volatile int maxMatrixSize = 100_000_000;

    /** Larger files (bytes) are matched by name only. */
    public static void setFileSizeLimit(int bytes) {
        fileSizeLimit = bytes;
    }

    /** The largest sources-by-destinations matrix that content comparison may build. */
    public static void setMaxMatrixSize(int cells) {
        maxMatrixSize = cells;
    }

    @NotNull
    public static RenameDetector apply(@NotNull RenameDetector detector) {
        detector.setBigFileThreshold(fileSizeLimit);
        detector.setRenameLimit((int)Math.sqrt(maxMatrixSize)); // the limit is the matrix's side
        return detector;
    }
}
