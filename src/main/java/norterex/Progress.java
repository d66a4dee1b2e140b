package norterex;

/** Progress of a build step; NONE reports nothing. */
public interface Progress extends ProgressMonitor {
    Progress NONE = new Progress() {
    };
}
