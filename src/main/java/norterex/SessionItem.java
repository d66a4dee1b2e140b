package norterex;

/** See RegistryAction. */
public record SessionItem() {
}
