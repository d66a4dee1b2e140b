/*
 * Computes and holds the good or bad mark of each commit in a bisection. compute seeds a map with
 * the given good and bad commits and loads them, plus the current commit, into the graph walker.
 * It then walks the graph with a BisectLabeler, which fills in marks and leaves the result in a
 * shared one-slot array.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BisectResult {

    static final Logger LOG = LogFactory.getLogger("norterex.bisect");

    public static BisectResult empty() {
        return new BisectResult(Collections.emptyMap());
    }

    @NotNull
    public static BisectResult compute(@NotNull BisectRange input, @NotNull GraphWalker graphWalker, @NotNull CommitResolver resolver, @NotNull GitRepository repositoryInfo) {
        Map<CommitId, BisectState> marks = new HashMap<>();
        long[] minTime = new long[]{Long.MAX_VALUE};

        List<CommitId> goodCommits = input.getGoodCommits();
        List<CommitId> badCommits = input.getBadCommits();

        goodCommits.forEach(it -> marks.put(it, BisectState.good));
        // Bad is put after good, so a commit found in both lists is seeded bad.
        badCommits.forEach(it -> marks.put(it, BisectState.bad));

        List allCommits = Lists.concat(new List[]{goodCommits, badCommits, Collections.singletonList(input.getCurrentCommit())});
        NodeIndex nodeIndex = new NodeIndex(repositoryInfo.getRepository());
        graphWalker.loadCommits(allCommits, () -> nodeIndex, WalkOrder.DEFAULT);

        BisectResult[] result = new BisectResult[1];
        GraphVisitor labeler = new BisectLabeler(goodCommits, badCommits, result, minTime, input, resolver, marks);
        graphWalker.walk(labeler);
        // checkNotNull fails if the walk left result[0] unset.
        return Checks.checkNotNull(result[0]);
    }

    private final Map<CommitId, BisectState> marks;

    BisectResult(Map<CommitId, BisectState> marks) {
        this.marks = marks;
    }

    /**
     * Null for a commit with no mark, and for every commit of empty().
     */
    public BisectState getMark(CommitId commitId) {
        return this.marks.get(commitId);
    }
}
