package norterex;

/** A branch, tag or remote of the repository, by the name git takes on its command line. */
public class RepositoryTarget implements Target {
    private final String name;

    public RepositoryTarget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
