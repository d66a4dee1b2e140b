package norterex;

/** The selection a Log window shares with others (none yet). */
public final class CommitSelectionModel {
}
