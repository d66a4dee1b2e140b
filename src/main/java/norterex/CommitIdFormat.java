/*
 * Formats a commit id as its abbreviated display string, delegating to CommitIds.
 */
package norterex;

public final class CommitIdFormat {
    private CommitIdFormat() {
    }

    public static String format(CommitId id) {
        return CommitIds.toDisplayString(id);
    }
}
