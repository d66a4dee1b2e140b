package norterex;

/** The Log view's state as the working-tree update sees it. */
public class LogViewState {
}
