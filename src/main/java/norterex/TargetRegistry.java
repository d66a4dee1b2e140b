package norterex;

/** Where the repository's actions find the host that applies them. */
public record TargetRegistry(TargetHost host) {
}
