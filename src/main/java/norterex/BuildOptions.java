package norterex;

/** Options of a Log build; detailed: whether it reports detailed progress (null: the default). */
public record BuildOptions(boolean a, boolean b, Boolean detailed) {
}
