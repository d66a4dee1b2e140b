package norterex;

/** Picks the lines to drop from a commit message. */
public interface MessageFilter {
    boolean matches(String line);
}
