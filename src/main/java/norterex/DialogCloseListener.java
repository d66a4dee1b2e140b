package norterex;

/** Told that a dialog closed, with the index of the button that closed it (0 for the first). */
@FunctionalInterface
public interface DialogCloseListener {
    void closed(int buttonIndex);
}
