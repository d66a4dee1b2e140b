package norterex;

/** The updater takes over and the application shuts down; no failure, so "sy-failed" goes. */
public class UpdaterRestartException extends DamagedInstallException {
    public UpdaterRestartException() {
        super("The updater takes over; the application shuts down.", "restart", "", null, false, false);
    }
}
