package norterex;

/** The name start-up uses for {@link UpdaterLog#init}. */
public final class UpdaterSetup extends UpdaterLog {
    private UpdaterSetup() {
    }
}
