package norterex;

/** Defaults of installation-update settings. */
public final class Defaults {
    /** installation.update.showConfirmationBeforeExec: the updater starts without a pause. */
    public static final boolean SHOW_CONFIRMATION = false;

    private Defaults() {
    }
}
