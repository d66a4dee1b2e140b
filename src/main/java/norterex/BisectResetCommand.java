package norterex;

public record BisectResetCommand(RepositoryRoot repository) {
}
