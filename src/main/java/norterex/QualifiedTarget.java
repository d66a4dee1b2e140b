package norterex;

/** A branch or tag (the identifier) of a remote (the container). */
public final class QualifiedTarget extends RepositoryTarget {
    private final String container;

    public QualifiedTarget(String container, String identifier) {
        super(identifier);
        this.container = container;
    }

    public String getContainer() {
        return container;
    }

    public String getIdentifier() {
        return getName();
    }
}
