/*
 * Labels the first-parent chain of a bisection with good and bad marks. run first finds the
 * earliest node time among all good and bad commits. It then walks from the resolved start commit
 * along first parents until it reaches a commit older than that time, noting the first and last
 * good and bad commits it meets. A second pass gives each unmarked commit lying between the first
 * and last commit of one kind that kind's mark. The marks map, minTime and the one-slot result
 * array are shared with the caller, which reads result[0] afterwards.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class BisectLabeler implements GraphVisitor {

    final List goodCommits;
    final List badCommits;
    /**
     * One-slot out-parameter: run leaves here either an empty result or one wrapping marks.
     */
    final BisectResult[] result;
    /**
     * One-slot holder for the earliest marked node time; the caller seeds it with Long.MAX_VALUE
     * so any node time lowers it.
     */
    final long[] minTime;
    final BisectRange input;
    final CommitResolver resolver;
    final Map marks;

    BisectLabeler(List goodCommits, List badCommits, BisectResult[] result, long[] minTime, BisectRange input, CommitResolver resolver, Map marks) {
        this.goodCommits = goodCommits;
        this.badCommits = badCommits;
        this.result = result;
        this.minTime = minTime;
        this.input = input;
        this.resolver = resolver;
        this.marks = marks;
    }

    @Override
    public void run(@NotNull GraphView view) {
        for (CommitId commit : (List<CommitId>) Lists.concat(new List[]{this.goodCommits, this.badCommits})) {
            GraphNode node = view.getNode(NodeKeys.keyOf(commit));
            if (node == null) {
                BisectResult.LOG.warn("No node found for commit " + commit);
                // A marked commit missing from the graph ends labeling with an empty result, and
                // marks is then left unused.
                this.result[0] = BisectResult.empty();
                return;
            }
            this.minTime[0] = Long.min(this.minTime[0], node.getTime());
        }

        CommitId lastGood = null;
        CommitId firstGood = null;
        CommitId lastBad = null;
        CommitId firstBad = null;
        List<CommitId> labeled = new ArrayList<>();
        List<CommitId> pending = new ArrayList<>();
        CommitId current = CommitResolver.resolve(this.input.getStart(), this.resolver);

        while (current != null) {
            GraphNode node = Checks.checkNotNull(view.findNode(NodeKeys.keyOf(current)));
            // Commits older than every marked commit can't lie between marks, so the walk stops
            // here.
            if (node.getTime() < this.minTime[0]) {
                break;
            }

            try {
                BisectState state;
                if (this.goodCommits.contains(current)) {
                    state = BisectState.good;
                    firstGood = firstGood == null ? current : firstGood;
                    lastGood = current;
                } else if (this.badCommits.contains(current)) {
                    state = BisectState.bad;
                    firstBad = firstBad == null ? current : firstBad;
                    lastBad = current;
                } else {
                    pending.add(current);
                    // The continue still runs the finally block, which advances current. Pending
                    // commits join labeled only when a later marked commit is met, so unmarked
                    // commits past the last mark never do.
                    continue;
                }

                this.marks.put(current, state);
                labeled.addAll(pending);
                pending.clear();
                labeled.add(current);
            } finally {
                // Always step on to the first parent, also for unmarked commits.
                List<CommitId> parents = node.getParentIds();
                // Only the first parent is followed, so the other branches of a merge are not
                // walked; a commit with no parents ends the loop.
                current = parents.size() > 0 ? Checks.checkNotNull(view.findNode(NodeKeys.keyOf(parents.get(0)))).getCommitId() : null;
            }
        }

        // Unmarked commits between the first and the last commit of one kind inherit that kind's mark.
        BisectState fill = null;
        // Example: walk order G1, u1, G2, u2, B1, u3, B2 makes u1 good and u3 bad, while u2,
        // between the last good and the first bad commit, stays unmarked.
        for (CommitId commit : labeled) {
            BisectState mark = (BisectState) this.marks.get(commit);
            // This reset runs before the check below, so a single good commit, which is both first
            // and last, starts no fill.
            if (Objects.equals(commit, lastGood) || Objects.equals(commit, lastBad)) {
                fill = null;
            }

            if (Objects.equals(commit, firstGood) && !Objects.equals(commit, lastGood) || Objects.equals(commit, firstBad) && !Objects.equals(commit, lastBad)) {
                fill = mark;
            }

            if (mark == null && fill != null) {
                this.marks.put(commit, fill);
            }
        }

        this.result[0] = new BisectResult(this.marks);
    }
}
