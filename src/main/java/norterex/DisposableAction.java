package norterex;

/** An action holding resources until its popup menu is gone. */
public interface DisposableAction {
    void dispose();
}
