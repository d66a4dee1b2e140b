package norterex;

public record BisectGoodCommand(RepositoryRoot repository, CommitId commit) {
}
