package norterex;

/** The progress of a task. */
public interface ProgressInfo {
}
