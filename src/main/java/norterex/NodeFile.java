package norterex;

/** A file of a selection. */
public interface NodeFile {
    CommitTarget getTarget();

    RepositoryRoot getRepo();
}
