package norterex;

/** Progress of a background load; NONE reports nothing. */
public interface ProgressMonitor {
    ProgressMonitor NONE = Progress.NONE;
}
