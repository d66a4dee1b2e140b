package norterex;

/** The remote whose URL names the hosted repository, and whose HEAD names the base branch. */
public record ReviewSettings(String remote) {
}
