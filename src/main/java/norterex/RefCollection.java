package norterex;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.Constants;

/** The refs of repositories: those the filter passes (HEAD too if kept), sorted, grouped local before remote. */
public record RefCollection(Map<RepositoryRoot, List<RefSpec>> refs) {
    public static RefCollection create(Map<RepositoryRoot, List<RefSpec>> refs, boolean keepHead,
                                       Comparator<RefSpec> sorting, Boolean grouping, RefFilter filter) {
        // Comparing the Boolean "under refs/remotes/" puts false first, so local branches, tags
        // and HEAD sort before remote branches, each group then in the given order.
        final Comparator<RefSpec> order = grouping ? Comparator.<RefSpec, Boolean>comparing(
                ref -> ref.getName().startsWith(Constants.R_REMOTES)).thenComparing(sorting) : sorting;
        final Map<RepositoryRoot, List<RefSpec>> result = new LinkedHashMap<>();
        // A null filter keeps every ref; with keepHead, HEAD stays even when the filter rejects
        // it. The LinkedHashMap keeps the input's order of repositories, and toList makes each
        // list unmodifiable.
        refs.forEach((root, list) -> result.put(root, list.stream().filter(
                ref -> filter == null || filter.contains(ref) || keepHead && ref.equals(RefSpec.HEAD)).sorted(order).toList()));
        return new RefCollection(result);
    }
}
