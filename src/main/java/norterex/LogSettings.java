package norterex;

/** Names the Log a build is for. */
public record LogSettings(String getName, RepositoryPath getPath) {
    @Override
    public String toString() {
        return getName + " at " + getPath.getDirectory();
    }
}
