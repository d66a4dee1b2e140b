package norterex;

/** The Log view's rewrite state (CommitRewriteMap). */
public class ViewState extends CommitRewriteMap {
}
