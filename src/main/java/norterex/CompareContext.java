package norterex;

/** What one comparison of tree entries with working-tree files shares; nothing so far. */
public final class CompareContext {
}
