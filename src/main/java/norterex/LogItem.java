package norterex;

/** An entry of a commit list. */
public interface LogItem {
}
