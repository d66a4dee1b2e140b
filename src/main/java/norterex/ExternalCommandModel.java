package norterex;

/** The external tools and commands of a Log window; none can be configured yet. */
public final class ExternalCommandModel {
    public ExternalCommandModel(Object... parts) {
    }
}
