package norterex;

/** The repository whose changes a diff view shows, and which it refreshes from; every FileRoot is one. */
public interface ChangesUpdateListener extends RepoLocation {
}
