package norterex;

/** A line of text that shows how far a long task is; any thread. */
public interface StatusText {
    void setText(String text);
}
