/*
 * Holds NONE, a merge head source built from an empty commit list.
 */
package norterex;

import java.util.List;

public final class HeadSources {
    public static final HeadSource NONE = new MergeHeadSource(List.of());

    private HeadSources() {
    }
}
