package norterex;

/** A row of a list: its text and how it may be used. */
public abstract class ListItem {
    public abstract boolean isSelectable();

    public abstract boolean isExpandable();

    public abstract boolean isDisabled();

    public abstract boolean isVisible();

    public abstract String getTitle();

    public abstract String getDescription();
}
