package norterex;

/** The panel of a window that lists the repository's branches, tags and remotes (the Log's branches panel). */
public interface RepositoryPanel extends Panel {
}
