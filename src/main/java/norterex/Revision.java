package norterex;

/** A commit as the user named it (a full or abbreviated id), or the state of a file a change lies between. */
public interface Revision {
    Revision HEAD = () -> "HEAD";
    Revision INDEX = () -> "index";
    Revision WORKING_TREE = () -> "working tree";

    String getName();

    static Revision of(String name) {
        return () -> name;
    }
}
