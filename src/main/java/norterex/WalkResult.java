package norterex;

/** The result of a log walk. */
public interface WalkResult {
}
