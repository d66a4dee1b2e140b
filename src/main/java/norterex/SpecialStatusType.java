package norterex;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** A file status: changed in kind or name. */
public enum SpecialStatusType {
    TYPE_CHANGED, RENAMED;

    public static Set<SpecialStatusType> setOf(SpecialStatusType... types) {
        return EnumSet.copyOf(List.of(types));
    }
}
