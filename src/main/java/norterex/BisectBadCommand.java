package norterex;

public record BisectBadCommand(RepositoryRoot repository, CommitId commit) {
}
