package norterex;

/** The cache of one log walk. */
public final class WalkCache {
}
