package norterex;

import java.util.Comparator;

import lombok.Value;

/** How the commit command reads status, and how it lists refs. */
@Value
public class CommitOptions {
    public static final CommitOptions DEFAULT =
            new CommitOptions(GitStatusProvider.RELOAD, Comparator.comparing(RefSpec::getName), false, null);

    GitStatusProvider runner;
    Comparator<RefSpec> refSorting;
    /** Local refs before remote ones. */
    Boolean refGrouping;
    RefFilter refFilter;
}
