/*
 * Parses a comma-separated list of revision numbers into a sorted set without duplicates, merges
 * such sets, and writes them back in ascending order.
 */
package norterex;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/** Subversion revision numbers, written "12,15,16". */
public final class RevisionSet {
    private final SortedSet<Long> revisions;

    private RevisionSet(SortedSet<Long> revisions) {
        this.revisions = revisions;
    }

    @NotNull
    public static RevisionSet parse(@NotNull String text) {
        final SortedSet<Long> revisions = new TreeSet<>();
        // Each part is trimmed; "" and "1,,2" throw, because the empty part fails to parse, while
        // "1," is accepted because split drops the trailing empty part.
        for (String part : text.split(",")) {
            try {
                revisions.add(Long.parseLong(part.trim()));
            }
            catch (NumberFormatException e) {
                throw new RevisionSetException("Not a revision list: " + text);
            }
        }
        return new RevisionSet(revisions);
    }

    @NotNull
    public RevisionSet union(@NotNull RevisionSet other) {
        // Neither operand changes; the union is a new sorted set.
        final SortedSet<Long> union = new TreeSet<>(revisions);
        union.addAll(other.revisions);
        return new RevisionSet(union);
    }

    @Override
    public String toString() {
        // For example, parse("16, 12,15,12") prints as 12,15,16.
        return revisions.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
