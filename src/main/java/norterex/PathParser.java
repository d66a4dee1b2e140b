package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathParser {
    private PathParser() {
    }

    /**
     * A path as written in a git file: trimmed, and unquoted with \" and \\ unescaped if it is in
     * double quotes. Null for a blank value or an unterminated quote.
     */
    @Nullable
    public static String parse(@NotNull String value) {
        final String text = value.trim();
        if (!text.startsWith("\"")) {
            return text.isEmpty() ? null : text;
        }
        if (text.length() < 2 || !text.endsWith("\"")) {
            return null;
        }
        final String path = text.substring(1, text.length() - 1).replaceAll("\\\\([\"\\\\])", "$1");
        return path.isEmpty() ? null : path;
    }

    /** A nullable text for writeUTF: null becomes a NUL character, which no path or branch name holds. */
    @NotNull
    public static String encodeNullable(@Nullable String text) {
        return text == null ? "\0" : text;
    }

    /** Reverses encodeNullable. */
    @Nullable
    public static String decodeNullable(@NotNull String text) {
        return text.equals("\0") ? null : text;
    }
}
