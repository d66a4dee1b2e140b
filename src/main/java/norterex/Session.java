package norterex;

/** See RegistryAction. */
public record Session() {
}
