package norterex;

/** What a commit covers: a path (the root or below) of a repository. */
public interface CommitTarget {
    RepositoryRoot getRepository();
    RepoEntry getParams();
}
