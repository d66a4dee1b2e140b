package norterex;

/** A repository's settings as a log walk reads them. */
public interface RepoSettings {
}
