package norterex;

/** {@link LogFactory} under the name the commit message store uses. */
public final class Logs {
    private Logs() {
    }

    public static Logger get(String name) {
        return LogFactory.getLogger(name);
    }
}
