package norterex;

/** Receives the progress of building a Log model; the Log window supplies it. */
public interface ProgressReporter {
}
