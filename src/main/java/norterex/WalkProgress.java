package norterex;

/** The progress of a log walk. */
public interface WalkProgress extends ProgressInfo {
    int getRetryCount();
}
