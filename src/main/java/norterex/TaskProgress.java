package norterex;

/** Where a review action reports what it did, line by line. */
public interface TaskProgress extends ProgressOutput {
}
