package norterex;

import java.util.List;

/** String helpers under the name most files use; they hand on to {@link TextUtil}. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Blank and null become null, anything else is trimmed. */
    public static String normalize(String text) {
        return TextUtil.trimToNull(text);
    }

    public static List<String> split(String text, String delimChars, boolean keepEmpty) {
        return TextUtil.split(text, delimChars, keepEmpty);
    }

    /** The lines of text. */
    public static List<String> split(String text, boolean keepEmpty) {
        return split(text, "\r\n", keepEmpty);
    }

    public static boolean containsChar(String chars, char ch) {
        return chars.indexOf(ch) >= 0;
    }

    public static void truncate(StringBuilder buffer, int maxLength) {
        buffer.setLength(Math.min(buffer.length(), maxLength));
    }

    /** text filled up with fill to length characters. */
    public static String pad(String text, int length, char fill) {
        return text + String.valueOf(fill).repeat(Math.max(0, length - text.length()));
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
