package norterex;

import java.util.function.Predicate;

/** Passes on only the commits the root filter accepts. */
public final class RootFilteringVisitor implements CommitVisitor {
    private final Predicate<CommitId> filter;
    private final CommitVisitor inner;

    /** The expander reads the commits the inner visitor loads; nothing here needs it. */
    public RootFilteringVisitor(Predicate<CommitId> filter, CommitVisitor inner, ParentExpander expander) {
        this.filter = filter;
        this.inner = inner;
    }

    @Override
    public boolean process(WalkEntry entry, CommitNet net) {
        return !filter.test(entry.id()) || inner.process(entry, net);
    }
}
