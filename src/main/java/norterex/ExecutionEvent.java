package norterex;

/** See RegistryAction. */
public record ExecutionEvent() {
}
