package norterex;

/** See RegistryAction. */
public record ActionState() {
}
