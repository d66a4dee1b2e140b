package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** The refs to show. */
public class RefFilter extends LinkedHashSet<RefSpec> {
    private final Set<RefSpec> excluded = new LinkedHashSet<>();

    /** A filter that shows all the refs of the store. */
    public static RefFilter all(RefStore store) {
        final RefFilter filter = new RefFilter();
        store.getTargets().keySet().forEach(ref -> filter.add((RefSpec) ref));
        return filter;
    }

    /** The refs shown. */
    public Collection<RefSpec> getIncluded() {
        return this;
    }

    /** The refs hidden. */
    public Set<RefSpec> getExcluded() {
        return excluded;
    }

    public boolean accepts(GitRef ref) {
        return contains(ref) && !excluded.contains(ref);
    }
}
