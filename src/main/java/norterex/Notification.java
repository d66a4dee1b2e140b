package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message for the user, kept by a NotificationCenter until it is dismissed or replaced by one
 * with the same id.
 */
public abstract class Notification {
    private final String id;
    private final String text;
    private final String title;
    private final NotificationSeverity severity;
    private final String actionLabel;
    private final boolean dismissible;
    private final NotificationCenter center;

    protected Notification(@NotNull String id, @Nullable String text, @NotNull String title,
                           @NotNull NotificationSeverity severity, @Nullable String actionLabel, boolean dismissible,
                           @NotNull NotificationCenter center) {
        this.id = id;
        this.text = text;
        this.title = title;
        this.severity = severity;
        this.actionLabel = actionLabel;
        this.dismissible = dismissible;
        this.center = center;
    }

    public void show() {
        center.add(this);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @NotNull
    public NotificationSeverity getSeverity() {
        return severity;
    }

    /** The label of the button that runs perform(), or null for none. */
    @Nullable
    public String getActionLabel() {
        return actionLabel;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    /** The action run when the user clicks the notification's button; none by default. */
    protected void perform() {
    }
}
