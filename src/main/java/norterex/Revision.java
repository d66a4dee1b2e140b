package norterex;

/** A commit as the user named it: a full or abbreviated id. */
public record Revision(String getName) {
}
