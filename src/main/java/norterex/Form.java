package norterex;

/** See RegistryAction. */
public record Form() {
}
