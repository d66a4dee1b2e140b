package norterex;

/** A repository that commands (e.g. bisect) run in; every FileRoot is one. */
public interface RepositoryRef extends RepoLocation {
}
