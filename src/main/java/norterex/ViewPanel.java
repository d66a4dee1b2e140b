package norterex;

/** See RegistryAction. */
public record ViewPanel() {
}
