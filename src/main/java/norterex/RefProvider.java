package norterex;

/**
 * A marker interface with no members.
 */
public interface RefProvider {
}
