package norterex;

/** Handles a commit the graph opens; none yet. */
public interface CommitHandler {
}
