package norterex;

/** The ref updates a log walk makes. */
public interface RefUpdates {
}
