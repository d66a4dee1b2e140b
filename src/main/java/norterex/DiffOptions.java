package norterex;

import org.eclipse.jgit.diff.RawTextComparator;

/** How a diff view compares lines; DEFAULT compares them exactly. */
public record DiffOptions(RawTextComparator comparator) {
    public static final DiffOptions DEFAULT = new DiffOptions(RawTextComparator.DEFAULT);
}
