package norterex;

/** How a diff view shows changes: the unchanged lines kept around each one. */
public record DiffConfig(int contextLines) {
    public static final DiffConfig DEFAULT = new DiffConfig(3);
}
