package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Compares dotted version strings part by part as numbers, e.g. "3.9" before "3.20". A missing
 * part counts as 0; only the leading digits of a part count ("24-beta" is 24).
 */
public final class Versions {
    private Versions() {
    }

    public static int compare(@NotNull String a, @NotNull String b) {
        final String[] as = a.split("\\.");
        final String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            final int diff = Long.compare(part(as, i), part(bs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        final String part = parts[index].trim();
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
