package norterex;

/** Takes a named action (PullRequestActionNames) for a ref at a commit to what performs it. */
public interface ActionLinker {
    void run(String name, CommitId commit, RefInfo ref);
}
