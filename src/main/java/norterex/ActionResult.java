package norterex;

/** What a review action gives back; PullRequestAction gives none. */
public interface ActionResult {
}
