/*
 * Handles each commit the log walk visits: builds an initialized CommitNode from the WalkEntry,
 * attaches it to the graph and tells the walk whether to go on. Details come either from parsing
 * the commit with the RevWalk (limited, non-rewriting walks) or from the ParentExpander's cached
 * data. When adding a node signals that a snapshot is due, a full model is published as soon as
 * the publisher can accept one. State shared across calls: seenIds rejects a second visit of any
 * id, stopped keeps a pending publish request, and continueFlag[0] is cleared for the caller once
 * the walk must stop.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

class CommitProcessor implements CommitVisitor
{
    final CommitRewriteMap rewriteMap;
    final boolean includeRoots;
    final CommitSourceLookup sourceLookup;
    final Set excluded;
    final CommitId headId;
    final RevWalk revWalk;
    final CommitReader reader;
    final RevWalk secondWalk;
    final ParentExpander objectLookup;
    final CancelHandle cancelCheck;
    final CommitRefIndex refIndex;
    final Map refMap;
    final GitRef headRef;
    final CommitGraph graph;
    final SnapshotPublisher publisher;
    final LogContext logContext;
    final WalkStats stats;
    final LogRepositoryData repositoryData;
    final HeadLink headLink;
    final WorkTreeStateProvider workTreeState;
    final ProgressReporter progress;
    final LogViewState viewState;
    final LogConfig logConfig;
    final long[] timestamps;
    final WalkLimit limiter;
    final int maxDepth;
    final boolean[] continueFlag;
    final boolean limited;
    final boolean rewriting;

    /**
     * Every id processed so far; a repeated id fails the assertion in process.
     */
    private final Set seenIds;
    /**
     * Sticky across calls: once addNode reports true it stays set until a publish happens, so a
     * request made while the publisher could not publish is served on a later commit.
     */
    private boolean stopped;

    CommitProcessor(
            CommitRewriteMap rewriteMap,
            boolean includeRoots,
            CommitSourceLookup sourceLookup,
            Set excluded,
            CommitId headId,
            boolean limited,
            boolean rewriting,
            RevWalk revWalk,
            CommitReader reader,
            RevWalk secondWalk,
            ParentExpander objectLookup,
            CancelHandle cancelCheck,
            CommitRefIndex refIndex,
            Map refMap,
            GitRef headRef,
            CommitGraph graph,
            SnapshotPublisher publisher,
            LogContext logContext,
            WalkStats stats,
            LogRepositoryData repositoryData,
            HeadLink headLink,
            WorkTreeStateProvider workTreeState,
            ProgressReporter progress,
            LogViewState viewState,
            LogConfig logConfig,
            long[] timestamps,
            WalkLimit limiter,
            int maxDepth,
            boolean[] continueFlag)
    {
        this.rewriteMap = rewriteMap;
        this.includeRoots = includeRoots;
        this.sourceLookup = sourceLookup;
        this.excluded = excluded;
        this.headId = headId;
        this.limited = limited;
        this.rewriting = rewriting;
        this.revWalk = revWalk;
        this.reader = reader;
        this.secondWalk = secondWalk;
        this.objectLookup = objectLookup;
        this.cancelCheck = cancelCheck;
        this.refIndex = refIndex;
        this.refMap = refMap;
        this.headRef = headRef;
        this.graph = graph;
        this.publisher = publisher;
        this.logContext = logContext;
        this.stats = stats;
        this.repositoryData = repositoryData;
        this.headLink = headLink;
        this.workTreeState = workTreeState;
        this.progress = progress;
        this.viewState = viewState;
        this.logConfig = logConfig;
        this.timestamps = timestamps;
        this.limiter = limiter;
        this.maxDepth = maxDepth;
        this.continueFlag = continueFlag;
        this.seenIds = new HashSet();
    }

    @Override
    @SneakyThrows
    public boolean process(@NotNull WalkEntry entry, @NotNull CommitNet net)
    {
        CommitId id = entry.getCommitId();
        Check.assertTrue(this.seenIds.add(id));
        // Base id and walk state are looked up only when the rewrite map knows a parent id for
        // this commit; otherwise both stay null.
        CommitId parentId = this.rewriteMap.getParentId(id);
        CommitId baseId = parentId != null ? this.rewriteMap.getBaseId(id) : null;
        WalkState state = parentId != null ?
                this.rewriteMap.getWalkState(parentId) : null;
        PushState status;
        // Without includeRoots the push state is unknown for every commit; with it, the entry's
        // pushed flag chooses between pushed and pushable.
        if (this.includeRoots) {
            status = entry.isPushed() ? PushState.pushed : PushState.pushable;
        } else {
            status = PushState.unknown;
        }
        // The local flag comes from membership in excluded and the pinned flag from equality with
        // headId; Objects.equals yields false rather than failing when headId is null.
        CommitNode node = CommitNode.create(
                id, true, status, this.sourceLookup.lookup(id),
                this.excluded.contains(id),
                Objects.equals(this.headId, id));
        CommitDetails details;
        // Limited walks without rewriting parse the commit from the repository, wrapping any
        // IOException in RepositoryException; all other walks use the cached object data.
        if (this.limited && !this.rewriting) {
            RevCommit commit;
            try {
                commit = this.revWalk.parseCommit(ObjectIds.toObjectId(id));
            } catch (IOException e) {
                throw new RepositoryException(e);
            }
            details = new ParsedCommitDetails(commit, state, this.reader, this.secondWalk);
        } else {
            details = new CachedCommitDetails(this.objectLookup.lookup(id));
        }
        node.initialize(details, ParentLink.DEFAULTS,
                entry.getCommitTime(), state, baseId);
        node.markReady();
        // Cancellation is checked after the node is built but before edges are filled or the graph
        // is changed, so a cancelled commit never reaches the graph.
        if (this.cancelCheck.isCancelled()) {
            throw new WalkCancelledException();
        }
        LogGraphBuilder.fillEdges(node, this.refIndex,
                this.refIndex, this.refMap, this.headRef, net);
        CommitId[] parentIds = WalkEntry.parentIdsOf(entry);
        this.stopped |= this.graph.addNode(node, parentIds, this.cancelCheck);
        if (this.stopped && this.publisher.canPublish()) {
            this.stopped = false;
            this.publisher.publish(LogGraphBuilder.createModel(
                    this.logContext, this.graph.getNodes(),
                    this.stats.getPrimary(), this.stats.getSecondary(), false,
                    this.limited, this.graph.needsVerification(),
                    Collections.emptySet(), this.repositoryData,
                    this.excluded, true, this.headLink,
                    this.workTreeState, this.progress, this.viewState,
                    this.logConfig, this.cancelCheck,
                    this.timestamps));
        }
        // The non-short-circuit & evaluates both conditions. For example, with no limiter, limited
        // true, maxDepth 10 and graph depth 11, the second condition is false, so the walk stops
        // and continueFlag[0] becomes false.
        boolean continueWalk = (this.limiter == null ||
                !this.limiter.isLimitReached(id, entry.getCommitTime())) &
                (!this.limited || this.graph.getDepth() <= this.maxDepth);
        if (!continueWalk) {
            this.continueFlag[0] = false;
        }
        return continueWalk;
    }
}
