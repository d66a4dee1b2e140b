/*
 * A null-tolerant check that a string has no characters.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class StringSupport {
    private StringSupport() {
    }

    /**
     * Null and "" return true, but whitespace-only text does not count as empty.
     */
    public static boolean isEmpty(@Nullable String text) {
        return text == null || text.isEmpty();
    }
}
