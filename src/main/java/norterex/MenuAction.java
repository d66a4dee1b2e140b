package norterex;

/** An entry of a menu or toolbar: label, enabled state, radio group, and what it runs (none do nothing but those without a job yet). */
public class MenuAction {
    private final String label;
    private final ActionGroup group;

    public MenuAction(String label) {
        this(label, null);
    }

    public MenuAction(String label, ActionGroup group) {
        this.label = label;
        this.group = group;
    }

    public String getLabel() {
        return label;
    }

    public ActionGroup getGroup() {
        return group;
    }

    public boolean isEnabled() {
        return true;
    }

    public void run() {
    }
}
