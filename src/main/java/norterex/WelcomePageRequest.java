package norterex;

/** Set during the licence check when the welcome page should open once the main window shows. */
public final class WelcomePageRequest {
    private volatile boolean requested;

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public boolean isRequested() {
        return requested;
    }
}
