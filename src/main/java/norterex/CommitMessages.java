package norterex;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The commit messages of one repository: the pending one, the template and rebase message offered
 * for it, and the history of committed messages, newest first.
 */
@Getter
@Setter
public class CommitMessages {
    private String message;
    private String template;
    private String rebase;
    private final List<String> history = new ArrayList<>();

    /** After a commit: the pending, template and rebase messages are dropped; the history stays. */
    public void clear() {
        message = template = rebase = null;
    }
}
