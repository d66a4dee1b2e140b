package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Small string helpers.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /**
     * Splits at every character of delimChars.
     *
     * @param keepEmpty false trims the pieces and drops empty ones, so "a.yml, b.yml" split at ", "
     *                  gives two names; true keeps every piece as it is
     */
    @NotNull
    public static List<String> split(@NotNull String text, @NotNull String delimChars, boolean keepEmpty) {
        final List<String> pieces = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || delimChars.indexOf(text.charAt(i)) >= 0) {
                final String piece = keepEmpty ? text.substring(start, i) : text.substring(start, i).trim();
                if (keepEmpty || !piece.isEmpty()) {
                    pieces.add(piece);
                }
                start = i + 1;
            }
        }
        return pieces;
    }

    @Nullable
    public static String trimToNull(@Nullable String text) {
        if (text == null) {
            return null;
        }
        final String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
