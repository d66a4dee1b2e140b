package norterex;

/** The title of a view's content, e.g. the path a blame shows. */
public record Label(String getText) {
    public static Label create(String text) {
        return new Label(text);
    }
}
