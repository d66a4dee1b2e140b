/*
 * Four unmerged statuses; setOf needs at least one type, because EnumSet.copyOf rejects an empty
 * list.
 */
package norterex;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** A file status: unmerged. */
public enum UnmergedStatusType {
    DELETED_BY_US, DELETED_BY_THEM, BOTH_ADDED, BOTH_MODIFIED;

    public static Set<UnmergedStatusType> setOf(UnmergedStatusType... types) {
        return EnumSet.copyOf(List.of(types));
    }
}
