package norterex;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** What a Log window shows of a build: its state, the graph's nodes, or why there are none. */
public final class LogData implements GraphStore {
    private final RefOrder order;
    private LogState state;
    private volatile LogModel model;
    private volatile String problem;
    private volatile BisectResult bisect = BisectResult.empty();

    public LogData(CommitStore store, boolean b, RefOrder order, GitFlowBranchSettings gitFlow) {
        this.order = order;
    }

    public CommitResolver createResolver(LogState state) {
        return state::resolve;
    }

    /** Also works out the bisect marks while a bisect runs (in the load's thread). */
    public void initialize(LogState state, Object branchSettings, BranchRef branch) {
        this.state = state;
        final BisectRange range = BisectActions.getBisectCommit(state.getRoot());
        bisect = range != null ? BisectResult.compute(range, new GraphWalker(), createResolver(state), state.getRepository()) : BisectResult.empty();
    }

    BisectResult getBisect() {
        return bisect;
    }

    /** A build's result: a model, or a root that holds no repository, or a failure. */
    void setModel(LogModel model, RepositoryRoot root, RepositoryException failure) {
        this.model = model;
        problem = failure != null ? failure.getMessage() : root != null ? root.getDirectory() + " is not a Git repository." : null;
    }

    public List<CommitNode> getNodes() {
        return model != null ? model.getNodes() : List.of();
    }

    public String getProblem() {
        return problem;
    }

    public Map<GitRef, CommitId> getRefs() {
        final Map<GitRef, CommitId> refs = new TreeMap<>(order);
        refs.putAll(state.getRefs());
        refs.remove(RefSpec.HEAD);
        return refs;
    }
}
