package norterex;

/** Hooks of a log walk. */
public interface WalkHooks {
}
