package norterex;

public record BisectStartCommand(RepositoryRef repository, boolean bad) {
}
