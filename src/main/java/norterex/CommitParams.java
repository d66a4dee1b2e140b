package norterex;

/** What the commit dialog commits: the special state if any, the root and repositories, the merge flag. */
public class CommitParams {
    MergeState state;
    RepositoryRoot root;
    RepoSet repos = new RepoSet();
    boolean merge;

    public void setState(MergeState state) {
        this.state = state;
    }

    public void setDetails(RepositoryRoot root, RepoSet repos, boolean merge) {
        this.root = root;
        this.repos = repos;
        this.merge = merge;
    }
}
