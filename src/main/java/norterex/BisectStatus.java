/*
 * A list row that shows either a commit or a plain line of text, built through ofCommit or ofText.
 * A commit row takes its title from the commit subject and its description from the full message.
 * A text row shows its text in both. Rows never expand, disable or hide.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BisectStatus extends ListItem {

    public static BisectStatus ofCommit(@NotNull CommitInfo2 commit, boolean selectable, boolean checked) {
        return new BisectStatus(commit, null, selectable, checked);
    }

    /**
     * Text rows are never selectable or checked.
     */
    public static BisectStatus ofText(@Nullable String text) {
        return new BisectStatus(null, text, false, false);
    }

    private final boolean selectable;
    private final String text;
    private final CommitInfo2 commit;
    /**
     * Set once at construction and exposed only through isChecked.
     */
    private final boolean checked;

    private BisectStatus(@Nullable CommitInfo2 commit, @Nullable String text, boolean selectable, boolean checked) {
        this.commit = commit;
        this.text = text;
        this.selectable = selectable;
        this.checked = checked;
    }

    @Override
    public boolean isSelectable() {
        return this.selectable;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    @NotNull
    public String getTitle() {
        // The commit takes precedence, and the text is used only when there is no commit; a null
        // text reads as empty.
        return this.commit != null ? this.commit.getSubject() : java.util.Objects.requireNonNullElse(this.text, "");
    }

    @Override
    @NotNull
    public String getDescription() {
        // Same precedence as the title, but this uses the full commit message.
        return this.commit != null ? this.commit.getFullMessage() : java.util.Objects.requireNonNullElse(this.text, "");
    }

    @Nullable
    public CommitInfo2 getCommit() {
        return this.commit;
    }

    public boolean isChecked() {
        return this.checked;
    }
}
