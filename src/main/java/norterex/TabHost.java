package norterex;

/** Holds the tabs of a graph pane. */
public interface TabHost {
}
