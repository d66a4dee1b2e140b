package norterex;

/** Where a log walk takes snapshots from. */
public interface SnapshotSource {
}
