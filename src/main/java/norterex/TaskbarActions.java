package norterex;

/** The actions of the task bar (dock) menu beyond opening a main window; none yet. */
public interface TaskbarActions {
}
