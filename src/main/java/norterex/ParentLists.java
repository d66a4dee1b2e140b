/*
 * Returns the given list of parent ids as it is, without copying.
 */
package norterex;

import java.util.List;

public final class ParentLists {
    public static List<CommitId> of(List<CommitId> parents) {
        return parents;
    }
}
