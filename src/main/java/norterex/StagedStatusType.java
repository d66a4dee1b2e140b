package norterex;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** A file status: staged in the index. */
public enum StagedStatusType {
    ADDED, MODIFIED, REMOVED;

    public static Set<StagedStatusType> setOf(StagedStatusType... types) {
        return EnumSet.copyOf(List.of(types));
    }
}
