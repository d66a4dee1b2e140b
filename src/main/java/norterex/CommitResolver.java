package norterex;

public interface CommitResolver {
    CommitId resolve(BranchRef branch);

    /** Where a walk starts: a commit's own id, or a branch's commit as the resolver has it. */
    static CommitId resolve(RevisionSpec start, CommitResolver resolver) {
        return start instanceof CommitRevision commit ? commit.commitId() : resolver.resolve((BranchRef) start);
    }
}
