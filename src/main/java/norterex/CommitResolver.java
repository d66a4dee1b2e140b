package norterex;

public interface CommitResolver {
    CommitId resolve(BranchRef branch);
}
