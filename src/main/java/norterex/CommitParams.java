package norterex;

/** What the commit dialog commits: the special state if any, the root and repositories, the merge flag. */
public class CommitParams {
    MergeState state;
    RepositoryRoot root;
    RepoSet repos = new RepoSet();
    boolean amend;

    public void setState(MergeState state) {
        this.state = state;
    }

    public void setDetails(RepositoryRoot root, RepoSet repos, boolean amend) {
        this.root = root;
        this.repos = repos;
        this.amend = amend;
    }
}
