package norterex;

/** State kept per working tree for readers of commits; GitRepository hands it out. */
public class WorktreeState {
}
