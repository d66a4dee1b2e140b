package norterex;

/** See RegistryAction. */
public record Editor() {
}
