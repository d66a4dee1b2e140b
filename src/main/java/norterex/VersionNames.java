package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Version-like names such as "1.4.2", as lists of numbers and separators: [1, ".", 4, ".", 2]. */
public final class VersionNames {
    private static final Pattern VERSION = Pattern.compile("\\d{1,9}(\\.\\d{1,9})*");

    private VersionNames() {
    }

    /** The highest of the names that are versions, cut to maxParts numbers; null when none is. The list may be changed. */
    @Nullable
    public static List<Object> findHighest(@NotNull Set<String> names, int maxParts) {
        String highest = null;
        for (String name : names) {
            if (VERSION.matcher(name).matches() && (highest == null || Versions.compare(name, highest) > 0)) {
                highest = name;
            }
        }
        if (highest == null) {
            return null;
        }
        final List<Object> list = new ArrayList<>();
        final String[] parts = highest.split("\\.");
        for (int i = 0; i < Math.min(parts.length, maxParts); i++) {
            if (i > 0) {
                list.add(".");
            }
            list.add(Integer.parseInt(parts[i]));
        }
        return list;
    }

    @NotNull
    public static String join(@NotNull List<Object> list) {
        return list.stream().map(String::valueOf).collect(Collectors.joining());
    }
}
