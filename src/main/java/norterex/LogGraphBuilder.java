package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the Log graph model. create does the timed preparation steps, and buildLog builds either
 * from the commit net or from a walk limited to a path and range.
 */
public class LogGraphBuilder extends AbstractGraphBuilder {
    private static final Logger2 graphLogger = LogFactory.getLogger("norterex.log.graph.builder");
    static final Logger2 modelLogger = LogFactory.getLogger("norterex.log.model");

    private static final BooleanProp filterCommitCacheProp = new @QPropDescB(
            key = "log.graph.filterCommitCache",
            desc = "When filtering commits in the Log graph, it's usually necessary to read all commits from the repository. For most repositories, it's fine to cache these commits for subsequent filtering to perform much faster. If you are running into memory-related problems when filtering in huge repositories, consider to switch this option to `false`",
            def = true,
            needsRestart = false)
    FilterCommitCacheProp();

    private static final IntProp maxFilteredCommitsProp = new @QPropDescI(
            key = "log.graph.maxFilteredCommits",
            desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error.",
            def = 10000,
            needsRestart = false)
    MaxFilteredCommitsProp();

    private final LogRoots rootSet;
    private final LogRepositoryData repoData;
    private final CommitStore commitStore;
    private final GitRepository repoContext;
    @NotNull
    private final RefFilter refFilter;
    private final RepositoryServices taskRunner;
    private final CommitId headRef;
    private final HeadSource commitSource;
    @NotNull
    private final Stopwatch stopwatch;
    private final long initMillis;
    private final long nodeCacheMillis;
    private final long commitInfoMillis;
    private final long commitNetMillis;
    private long buildMillis;
    private long workTreeMillis;

    /**
     * Extends the roots with HEAD-related commits when requested, then updates the node cache, the
     * commit store and the commit net in that order. Each step is timed by one lap of the shared
     * stopwatch.
     */
    public static LogGraphBuilder create(@NotNull LogRoots roots, @NotNull LogRepositoryData repoData, @NotNull RefStore refStore,
                                         @NotNull RefFilter refMapping,
                                         @NotNull CommitStore commitStore,
                                         @NotNull GitRepository repoContext, boolean includeHead,
                                         @NotNull RepositoryServices taskRunner, @NotNull CommitNetUpdater walkStrategy) throws RepositoryException {
        final Stopwatch stopwatch = new Stopwatch();

        final Set trackInitialRoots = new HashSet<>(roots.getIds());
        final CommitId optionalHead = repoContext.resolveHead();
        final RepositoryWrapper repoWrapper = new RepositoryWrapper(repoContext.getRepository());
        final StageState stageState = StageState.of(repoContext);
        final LinkedWorktree worktree = LinkedWorktree.of(repoContext);
        final List<CommitId> mergedIds = repoContext.readMergeHeads(true);
        final List<CommitId> initialRoots = new ArrayList<>();
        HeadSource commitSource = HeadSources.NONE;
        CommitId headRefForBuild = null;

        // Only the first applicable source supplies extra roots: stage state, which also needs a
        // HEAD id, then the linked worktree, then merge heads.
        if (includeHead) {
            headRefForBuild = optionalHead;
            if (stageState != null && optionalHead != null) {
                initialRoots.add(optionalHead);
                final CommitId baseId = stageState.getBaseId();
                if (baseId != null) {
                    initialRoots.add(baseId);
                }
                commitSource = new StageHeadSource(stageState, optionalHead);
            } else if (worktree != null) {
                try {
                    // One-element array so the lambda can hand back the loaded status.
                    final WorktreeStatus[] workTreeState = new WorktreeStatus[1];
                    taskRunner.run(ctx -> workTreeState[0] = WorktreeStatus.load(worktree, taskRunner, refStore, repoContext));
                    initialRoots.add(repoContext.resolveRevision(worktree.getHeadRef()));
                    commitSource = new WorktreeHeadSource(workTreeState[0]);
                } catch (RepositoryException e) {
                    graphLogger.warn(e.getMessage(), e);
                }
            } else if (mergedIds.size() > 0) {
                initialRoots.addAll(mergedIds);
                // At this point initialRoots holds only the merge heads.
                commitSource = new MergeHeadSource(initialRoots);
            }
            trackInitialRoots.addAll(initialRoots);
        }

        final LogRoots updatedRoots = new LogRoots(trackInitialRoots, roots.getRefs());
        long initWaitMillis = stopwatch.lap();

        // Warms the node cache for every commit in the ref index plus all roots.
        // commitStore.update below consumes the nodes gathered in newNodes, so it must run after
        // this step.
        final Set<CommitId> commitsToWarm = new HashSet<>(repoData.getRefIndex().getCommitIds());
        commitsToWarm.addAll(trackInitialRoots);
        final NewNodes newNodes = new NewNodes();
        taskRunner.updateNodeCache(commitsToWarm, () -> repoWrapper, newNodes, CacheUpdateMode.DEFAULT);
        final long nodeCacheMillisLocal = stopwatch.lap();

        // The debug check gets its own lap so its time is not counted as commit info time.
        if (GraphDebug.ENABLED) {
            taskRunner.checkCommitStore();
            stopwatch.lap();
        }

        commitStore.update(repoWrapper.getCommitInfos(), newNodes.getNodes());
        final long commitInfoMillisLocal = stopwatch.lap();

        walkStrategy.update(refStore, refMapping, trackInitialRoots, taskRunner, () -> repoWrapper, CacheUpdateMode.DEFAULT);
        final long commitNetMillisLocal = stopwatch.lap();

        return new LogGraphBuilder(updatedRoots, repoData, commitStore, repoContext, refMapping, taskRunner,
                headRefForBuild, commitSource, stopwatch, initWaitMillis, nodeCacheMillisLocal, commitInfoMillisLocal, commitNetMillisLocal);
    }

    private LogGraphBuilder(@NotNull LogRoots roots, @NotNull LogRepositoryData repoData, @NotNull CommitStore commitStore,
                            @NotNull GitRepository repoContext, @NotNull RefFilter refMapping,
                            @NotNull RepositoryServices taskRunner, @Nullable CommitId headRef,
                            @NotNull HeadSource commitSource, @NotNull Stopwatch stopwatch,
                            long initMillis, long nodeCacheMillis, long commitInfoMillis, long commitNetMillis) {
        this.rootSet = roots;
        this.repoData = repoData;
        this.commitStore = commitStore;
        this.repoContext = repoContext;
        this.refFilter = refMapping;
        this.taskRunner = taskRunner;
        this.headRef = headRef;
        this.commitSource = commitSource;
        this.stopwatch = stopwatch;
        this.initMillis = initMillis;
        this.nodeCacheMillis = nodeCacheMillis;
        this.commitInfoMillis = commitInfoMillis;
        this.commitNetMillis = commitNetMillis;
    }

    @SneakyThrows
    public LogModel buildLog(@NotNull LogContext mainRef,
                             @NotNull FilePath displayBase,
                             @Nullable CommitFilter filterSpec,
                             @Nullable CommitPredicate postFilter,
                             @Nullable LogRange rangeSpec,
                             @NotNull CommitNet stageTracker,
                             @Nullable RefQueue headQueue,
                             @NotNull LogViewState baseView,
                             @NotNull LogViewConfig viewClip,
                             @NotNull WorkTreeStateProvider endState,
                             @NotNull ProgressReporter progress,
                             @NotNull NodeVisitor nodeVisitor,
                             @NotNull ProgressDialog dialog,
                             @NotNull CancelHandle cancelHandle) {

        // Without displayBase.isEmpty() a range is required by the other branch.
        Preconditions.checkState(displayBase.isEmpty() || rangeSpec != null);
        // This lap covers the time since create's last lap and is reported as waiting for the
        // commitnet lock.
        final long startWaitMillis = stopwatch.lap();

        dialog.setText(Translator.translate("Running log"));
        final RepositoryWrapper repoProvider = new RepositoryWrapper(repoContext.getRepository());
        final LogModel logResult;
        // One-element arrays act as out values filled by the build.
        final int[] counts = new int[1];
        final long[] netMillis = new long[1];
        if (displayBase.isEmpty()) {
            // With a filter present, the post-filter is replaced by one that returns false for
            // every commit.
            logResult = buildGraph(mainRef, rootSet, headRef, stageTracker, repoContext, headQueue, commitSource, commitStore, repoData,
                    viewClip, filterSpec, filterSpec == null ? postFilter : (commit, info) -> false, nodeVisitor,
                    endState, progress, baseView, cancelHandle, counts, netMillis, refFilter);
        } else {
            logResult = buildGraphFromRefs(mainRef, displayBase, headRef, rootSet, Preconditions.checkNotNull(rangeSpec), taskRunner,
                    repoData, repoProvider, viewClip, commitSource, filterSpec, endState, progress, baseView, nodeVisitor, cancelHandle);
        }

        // The build returns normally when cancelled, so cancellation is turned into an exception
        // here instead of returning a partial model.
        if (cancelHandle.isCancelled()) {
            throw new CancelledException();
        }

        // Only the buildGraph path fills netMillis. buildGraphFromRefs uses its own array, so
        // there workTreeMillis ends up 0. For example, a 900 ms lap with 200 ms of worktree update
        // gives buildMillis 700 and workTreeMillis 200.
        buildMillis = stopwatch.lap() - netMillis[0];
        workTreeMillis = netMillis[0];

        final StringBuilder message = new StringBuilder();
        message.append("Log graph built in ").append(stopwatch.total()).append("ms (");
        // Steps that took 0 ms are left out of the summary.
        if (initMillis > 0)
            message.append(initMillis).append("ms init, ");
        if (nodeCacheMillis > 0)
            message.append(nodeCacheMillis).append("ms nodecache update, ");
        if (commitInfoMillis > 0)
            message.append(commitInfoMillis).append("ms commitinfo cache update, ");
        if (commitNetMillis > 0)
            message.append(commitNetMillis).append("ms commitnet update, ");
        if (startWaitMillis > 0)
            message.append(startWaitMillis).append("ms waiting for commitnet lock, ");
        if (buildMillis > 0)
            message.append(buildMillis).append("ms building graph, ");
        if (workTreeMillis > 0)
            message.append(workTreeMillis).append("ms updating WT state, ");
        message.append(logResult.getNodes().size()).append(" nodes");
        if (counts[0] > 0)
            message.append(", ").append(counts[0]).append(" computation steps");
        message.append(")");

        // Fails if more than one node in the result is detached.
        checkSingleHead(logResult);

        graphLogger.debug(message.toString());
        if (graphLogger.isDebugEnabled()) {
            final Set rootRefs = rootSet.getRefs();
            final Set rootIds = rootSet.getIds();
            // Sets of up to 10 entries are printed in full; larger ones only by size.
            graphLogger.debug("  root refs: " + (rootRefs.size() <= 10 ? rootRefs : (rootRefs.size() + " refs")));
            graphLogger.debug("  root ids: " + (rootIds.size() <= 10 ? rootIds : (rootIds.size() + " commits")));
        }

        return logResult;
    }

    public long getNodeCacheMillis() {
        return nodeCacheMillis;
    }

    public long getCommitNetMillis() {
        return commitNetMillis;
    }

    public long getBuildMillis() {
        return buildMillis;
    }

    public long getWorkTreeMillis() {
        return workTreeMillis;
    }

    /**
     * Walks the commit net from the root ids into LogNodeConsumer. isComplete is whatever the
     * consumer leaves in complete[0]. walkerCommits is disposed in the finally block.
     */
    private static LogModel buildGraph(
            @NotNull LogContext mainRef,
            @NotNull LogRoots rootSet,
            @Nullable CommitId headRef,
            @NotNull CommitNet stageTracker,
            @NotNull GitRepository repoContext,
            @Nullable RefQueue headQueue,
            @NotNull HeadSource commitSource,
            @NotNull CommitStore commitStore,
            @NotNull LogRepositoryData repoData,
            @NotNull LogViewConfig viewClip,
            @Nullable CommitFilter nodeFilter,
            @Nullable CommitPredicate postFilter,
            @NotNull NodeVisitor nodeVisitor,
            @NotNull WorkTreeStateProvider endState,
            @NotNull ProgressReporter progress,
            @NotNull LogViewState baseView,
            @NotNull CancelHandle cancelHandle,
            int[] counts,
            long[] netMillis,
            @NotNull RefFilter refMapping) {

        final CommitRefIndex unified = repoData.getRefIndex();
        final Map parentHints = repoData.getRefTargets();
        final GitRef rootRef = repoData.getCurrentRef();
        final ViewState rootViewState = viewClip.getViewState();
        final Set headSelection = viewClip.getSelectedIds();
        final LogConfig ignoreList = readConfig(repoContext.getRepository());
        final boolean needsFiltering = nodeFilter != null;
        final Repository repository = repoContext.getRepository();

        final NodeCollector nodeCollector;
        if (needsFiltering) {
            final RepositoryWrapper repoProvider = new RepositoryWrapper(repository);
            nodeCollector = nodeFilter.createCollector(
                    (source, refs, flag) -> copyNode((CommitNode) source, refs, flag),
                    (model, filterChoice) -> nodeFilter.matches((CommitNode) model, repoProvider, filterChoice));
        } else {
            nodeCollector = new AllNodesCollector();
        }

        final boolean hasRefPredicates = refMapping.getIncluded().size() > 0
                || refMapping.getExcluded().size() > 0;

        final CheckoutHistory checkoutRecord = viewClip.getCheckoutHistory();
        final boolean[] complete = {true};
        // Both properties are read on every build, so changes apply without a restart.
        final int maxFilteredCommits = maxFilteredCommitsProp.get();
        final boolean filterCommitCache = filterCommitCacheProp.get();
        final RevWalk walkerCommits = new RevWalk(repoContext.getRepository());
        final RevWalk refChecks = new RevWalk((ObjectReader)null);
        try {

        final ParentExpander parentExpander = new ParentExpander(commitStore, walkerCommits, checkoutRecord);
        final HeadLink headLink = new HeadLink(headRef, commitSource);

        // This early publish passes needsCopy=true, so the visitor gets copies and never shares
        // nodes that the walk is still changing.
        if (nodeVisitor.isActive()) {

            nodeVisitor.publish(createModel(mainRef, nodeCollector.getNodes(), rootSet.getRefs(), rootSet.getIds(),
                    false, needsFiltering, nodeCollector.needsVerification(), Collections.emptySet(),
                    repoData, headSelection, true, headLink, endState, progress, baseView, ignoreList, cancelHandle, netMillis));
        }

        final RefSnapshot stateRefs = RefSnapshot.of(stageTracker);
        final CommitProcessor streamConsumer = new CommitProcessor(rootViewState, hasRefPredicates, stateRefs, headSelection, headRef, needsFiltering, filterCommitCache,
                walkerCommits, checkoutRecord, refChecks, parentExpander, cancelHandle,
                unified, parentHints, rootRef, nodeCollector, nodeVisitor, mainRef, rootSet, repoData,
                headLink, endState, progress, baseView, ignoreList, netMillis, postFilter, maxFilteredCommits, complete);

        // A filtering walk sees every commit. Otherwise the walk is narrowed by the root filter
        // first.
        final CommitVisitor traversalPlan = needsFiltering
                ? streamConsumer
                : new RootFilteringVisitor(CommitNetUpdater.rootFilter(rootSet.getIds(), stageTracker), streamConsumer, parentExpander);
        stageTracker.walk(rootSet.getIds(), traversalPlan);

        final boolean isComplete = complete[0];
        // Ids that are referenced but were not collected are filled in as unknown placeholder
        // nodes.
        final Set removedNodes = nodeCollector.finish(isComplete, id ->
                CommitNode.create(id, true, PushState.unknown, null, false, false))
;
        // Only a StepCountingCollector reports steps. Otherwise counts[0] stays 0 and the summary
        // leaves steps out.
        if (nodeCollector instanceof StepCountingCollector) {
            counts[0] = ((StepCountingCollector)nodeCollector).getStepCount();
        }

        final List<CommitNode> views = nodeCollector.getNodes();

        // Runs after finish, so lanes are marked on the final node list.
        markLanes(views, headRef, rootRef, headQueue, stageTracker);

        return createModel(mainRef, views, rootSet.getRefs(), rootSet.getIds(), isComplete,
                needsFiltering, nodeCollector.needsVerification(), removedNodes, repoData, headSelection,
                false, headLink, endState, progress, baseView, ignoreList, cancelHandle, netMillis);

        } finally {
            walkerCommits.dispose();
        }
    }

    /**
     * Returns null when the config cannot be read. The error is logged, and the model is built
     * with no ignore list.
     */
    private static @Nullable LogConfig readConfig(Repository repo) {
        final LogConfig ignores;
        try {
            ignores = LogConfig.read(repo);
        } catch (IOException | ConfigInvalidException e) {
            graphLogger.error(e.getMessage());
            return null;
        }
        return ignores;
    }

    /**
     * Walks each root id limited to displayBase within the range. idCache keeps one node per id,
     * so a parent seen before its own item is later initialized in place.
     */
    private static LogModel buildGraphFromRefs(@NotNull LogContext mainRef, @NotNull FilePath displayBase, @Nullable CommitId headRef, @NotNull LogRoots rootSet, @NotNull LogRange rangeSpec,
                                               @NotNull RepositoryServices taskRunner, @NotNull LogRepositoryData repoData, @NotNull RepositoryWrapper repoProvider,
                                               @NotNull LogViewConfig viewClip, @NotNull HeadSource commitSource, @Nullable CommitFilter nodeFilter, @NotNull WorkTreeStateProvider endState, @NotNull ProgressReporter progress,
                                               @NotNull LogViewState baseView, @NotNull NodeVisitor nodeVisitor, @NotNull CancelHandle cancelHandle) {
        final long[] netMillis = new long[1];

        final Map parentHints = repoData.getRefTargets();
        final Set headSelection = viewClip.getSelectedIds();
        final LogConfig ignoreList = readConfig(repoProvider.getRepository());
        final LogWalker commitWalker = new LogWalker(task -> taskRunner.run(task));
        final List<WalkRoot> startRoots = new ArrayList<>();
        for (CommitId rid : (Set<CommitId>) rootSet.getIds()) {
            startRoots.add(new WalkRoot(rid, displayBase));
        }

        // peers maps each root id reported by an item to that item's node; its values become the
        // heads passed as root ids.
        final Map idCache = new HashMap<>();
        final Map peers = new HashMap();
        final List nodesOrdered = new ArrayList();

        final CheckoutHistory checkoutRecord = viewClip.getCheckoutHistory();
        final RevWalk walkerCommits = new RevWalk((ObjectReader)null);
        commitWalker.walk(startRoots, rangeSpec.start, rangeSpec.end, 0, rangeSpec.limit, repoProvider, item -> {
            final CommitNode node = nodeFor(item.getId(), headRef, headSelection, idCache);
            final CommitMarker[] attach = item.getMarkers();
            final NodeMarker[] checkouts = new NodeMarker[attach.length];
            for (int j = 0; j < attach.length; j++) {
                checkouts[j] = new NodeMarker(attach[j].getName(), attach[j].getType());
            }

            node.initialize(new NodeDetails(item.getData(), null, checkoutRecord, walkerCommits),
                    checkouts,
                    item.getDetails(),
                    null,
                    null);
            node.markReady();
            nodesOrdered.add(node);

            final CommitId[] parentIds = item.getParentIds();
            for (final CommitId pid : parentIds) {
                final CommitNode parentNode = nodeFor(pid, headRef, headSelection, idCache);
                node.linkParent(parentNode);
            }

            final Set parentPeers = item.getRootIds();
            if (parentPeers.size() > 0) {
                for (final CommitId peerId : (Set<CommitId>) parentPeers) {
                    peers.put(peerId, node);
                }
            }

            return true;
        }, new CancelMonitor(cancelHandle));

        final CommitRefIndex unified = repoData.getRefIndex();
        // The ref index is narrowed to the commits this walk produced.
        final CommitRefIndex byMinor = RefIndexes.restrict(idCache.keySet(), unified, taskRunner);
        final GitRef rootRef = repoData.getCurrentRef();

        for (final CommitNode node : (List<CommitNode>)nodesOrdered) {
            fillEdges(node, byMinor, unified, parentHints, rootRef, null);
        }

        final Set heads = new HashSet();
        for (final CommitId id : (Set<CommitId>)peers.keySet()) {
            final CommitNode head = (CommitNode)peers.get(id);
            heads.add(head.getCommitId());
        }

        final List<CommitNode> finalViews;
        // With a filter, a model is published after each added node while the visitor is active.
        // The result has no head link, so the worktree state is not updated.
        if (nodeFilter != null) {
            final NodeCollector nodeCollector = nodeFilter.createCollector(
                    (source, refs, flag) -> copyNode((CommitNode) source, refs, flag),
                    (model, filterChoice) -> nodeFilter.matches((CommitNode) model, repoProvider, filterChoice));

            for (final CommitNode node : (List<CommitNode>)nodesOrdered) {
                final List<CommitNode> parents = node.getParents();
                final CommitId[] parentIds = new CommitId[parents.size()];
                for (int j = 0; j < parents.size(); j++) {
                    parentIds[j] = parents.get(j).getCommitId();
                }
                nodeCollector.add(node, parentIds, cancelHandle);
                if (nodeVisitor.isActive()) {
                    nodeVisitor.publish(createModel(mainRef, nodeCollector.getNodes(), rootSet.getRefs(), heads, false, true,
                            nodeCollector.needsVerification(), Collections.emptySet(), repoData, headSelection, true, null, endState, progress, baseView, ignoreList, cancelHandle, netMillis));
                }
            }
            final Set removedNodes = nodeCollector.finish(true, id ->
                    nodeFor(id, headRef, headSelection, idCache));

            finalViews = nodeCollector.getNodes();
            return createModel(mainRef, finalViews, rootSet.getRefs(), heads, true, true,
                    nodeCollector.needsVerification(), removedNodes, repoData, headSelection, false, null, endState, progress, baseView, ignoreList, cancelHandle, netMillis);
        }

        // A head link is only built when the head id was reported as a root id by some item.
        final CommitNode headNode = headRef != null ? (CommitNode)peers.get(headRef) : null;

        commitSource.bind(peers);

        return createModel(mainRef, nodesOrdered, rootSet.getRefs(), heads, true, false, true,
                Collections.emptySet(), repoData, headSelection, false, headNode != null ? new HeadLink(Preconditions.checkNotNull(headNode.getCommitId()), commitSource) : null, endState, progress, baseView, ignoreList, cancelHandle, netMillis);
    }

    @NotNull
    private static CommitNode copyNode(final CommitNode source, final List<RefEntry> refs, final boolean isComplete) {
        final CommitNode result = CommitNode.copyWith(source, isComplete);
        // recreate entries whose tip flag does not match the copied node
        final List<RefEntry> adapted = new ArrayList<>();
        for (final RefEntry entry : refs) {
            boolean mainHead = Objects.equals(source.getCommitId(), entry.getTargetId());
            if (entry.isTip() != mainHead) {
                adapted.add(new RefEntry(entry.getRef(), entry.getTargetId(), entry.isCurrent(), entry.isPeer(), mainHead, null, null));
            } else {
                adapted.add(entry);
            }
        }

        result.applyList(adapted);
        return result;
    }

    @NotNull
    private static CommitNode nodeFor(@NotNull CommitId id, @Nullable CommitId headId, @NotNull Set peers, @NotNull Map idCache) {
        CommitNode node = (CommitNode)idCache.get(id);
        if (node == null) {
            node = CommitNode.create(id, true, PushState.unknown, null, peers.contains(id), Objects.equals(headId, id));
            idCache.put(id, node);
        }
        return node;
    }

    @SneakyThrows
    static LogModel createModel(@NotNull LogContext mainRef, @NotNull List<CommitNode> views, @NotNull Set rootRefs, @Nullable Set rootIds, boolean isComplete,
                                boolean needsFiltering, boolean mustVerify, Set removedNodes, @NotNull LogRepositoryData repoData, @NotNull Set headSelection,
                                boolean needsCopy, @Nullable HeadLink headLink, @NotNull WorkTreeStateProvider endState, @NotNull ProgressReporter progress, @NotNull LogViewState baseView, @Nullable LogConfig ignoreList, @NotNull CancelHandle cancelHandle, long[] netMillis) {
        if (needsCopy) { // work on copies of the nodes
            final Map copyCache = new HashMap<>();
            final List<CommitNode> originals = new ArrayList<>(views);
            views = new ArrayList<>();
            final List pending = new ArrayList();
            for (final CommitNode node : originals) {
                CommitNode copyNode = (CommitNode)copyCache.get(node);
                if (copyNode == null) {
                    copyNode = CommitNode.copy(node);
                    copyCache.put(node, copyNode);
                    pending.add(node);
                }
                views.add(copyNode);
                // Parents are copied even when they are not in views, so every parent link of a
                // copy can point at a copy rather than an original.
                for (final CommitNode parent : (List<CommitNode>) node.getParents()) {
                    if (copyCache.get(parent) == null) {
                        copyCache.put(parent, CommitNode.copy(parent));
                        pending.add(parent);
                    }
                }
            }
            // This second pass runs only after every copy exists, so copyInto can map each
            // original parent to its copy through copyCache.
            for (final CommitNode node : (List<CommitNode>)pending) {
                CommitNode.copyInto(node, Preconditions.checkNotNull((CommitNode)copyCache.get(node)), copyCache);
            }
        }

        GraphDebug.validate(views);

        // Roots get their synthetic times before prepareNodes sees the nodes.
        assignOrder(views);
        LogModel.prepareNodes(views);

        final Set<GitRef> peerIds = new HashSet<>();
        // removedNodes must hold RefEntry objects. Only their refs are passed on.
        for (final RefEntry ref : (Set<RefEntry>) removedNodes) {
            peerIds.add(ref.getRef());
        }

        final HeadLinker linker;
        // The worktree state is only updated for unfiltered models that have a head link.
        // Otherwise endState becomes NONE. A failed update is reported as cancellation, and the
        // time spent waiting goes to netMillis[0].
        if (!needsFiltering && headLink != null) {
            final WorkTreeState disparityHandler;
            long waitMillis = Clock.millis();
            try {
                disparityHandler = endState.updateForNewLog(baseView, cancelHandle);
            } catch (WorkTreeUpdateException e) {
                throw new CancelledException(e);
            }
            linker = (nodes, ignored) -> headLink.link(nodes, disparityHandler.getDetails());
            netMillis[0] += Clock.millis() - waitMillis;
        } else {
            linker = HeadLinker.NONE;
            endState = WorkTreeStateProvider.NONE;
        }

        return new LogModel(mainRef, views, rootRefs, rootIds, isComplete, needsFiltering, mustVerify,
                peerIds, repoData, linker, endState, progress, headSelection, ignoreList);
    }

    /**
     * Gives each tip parent a commit time below the lowest timestamp in the list, decreasing in
     * the order found. With a lowest timestamp of 1000 and two tip parents, they get 999 and 998.
     * An empty list changes nothing.
     */
    private static void assignOrder(List nodesOrdered) {
        long lowestTs = Long.MAX_VALUE;
        final List roots = new ArrayList();
        for (final CommitNode node : (List<CommitNode>)nodesOrdered) {
            lowestTs = Math.min(lowestTs, node.getTimestamp());

            // remember roots for later
            for (final CommitNode parent : (List<CommitNode>) node.getParents()) {
                if (parent.isTip() && !roots.contains(parent)) {
                    roots.add(parent);
                }
            }
        }

        final Set done = new HashSet();
        for (final CommitNode root : (List<CommitNode>)roots) {
            // done makes sure a parent listed twice in roots gets only one time and uses up only
            // one step.
            if (done.add(root)) {
                root.setCommitTime(--lowestTs);
            }
        }
    }

    /**
     * Gives the node its ref entries. A null id, or no refs in the restricted index, yields an
     * empty list. Every non-symbolic ref must have a target in parentHints, or the precondition
     * fails.
     */
    static void fillEdges(CommitNode node, @NotNull CommitRefIndex byMinor, @NotNull CommitRefIndex unified, @NotNull Map parentHints, @Nullable GitRef rootRef, @Nullable CommitNet stageTracker) {
        final CommitId commitId = node.getCommitId();
        if (commitId == null) {
            node.applyList(Collections.emptyList());
            return;
        }

        final Set minors = byMinor.getRefs(commitId);
        if (minors.size() <= 0) {
            node.applyList(Collections.emptyList());
            return;
        }

        final Set<GitRef> commitRefs = unified.getRefs(commitId);

        final List<RefEntry> refsOrdered = new ArrayList<>();
        GitRef tagDispView = null;
        boolean isCurrentBranch = false;
        // Entries keep the RefOrder.DEFAULT order. If several refs are symbolic, only the last one
        // in that order is kept for later.
        for (final GitRef minor : (List<GitRef>) CollectionUtil.sorted(minors, RefOrder.DEFAULT)) {
            if (minor.isSymbolic()) {
                tagDispView = minor;
            } else {
                final CommitId qualifiedId = (CommitId) parentHints.get(minor);
                final CommitId dispTarget = Preconditions.checkNotNull(qualifiedId);
                final boolean tipMinor = Objects.equals(dispTarget, node.getCommitId());
                final boolean currentBranch = Objects.equals(rootRef, minor);
                isCurrentBranch |= currentBranch;
                refsOrdered.add(newCommitEntry(minor, dispTarget, currentBranch, GitRef.isPeer(minor), tipMinor, stageTracker));
            }
        }

        // The symbolic ref is added only when no non-symbolic ref here is the current ref, and it
        // is then marked as main.
        if (tagDispView != null && !isCurrentBranch) {
            final GitRef minor = tagDispView;
            final CommitId qualifiedId = (CommitId) parentHints.get(minor);
            final CommitId dispTarget = Preconditions.checkNotNull(qualifiedId);
            // For the symbolic ref, tip means membership in the unified index, not equality with
            // the target id.
            final boolean tipMinor = commitRefs.contains(minor);
            refsOrdered.add(newCommitEntry(minor, dispTarget, true, false, tipMinor, stageTracker));
        }

        node.applyList(refsOrdered);
    }

    /**
     * Walks the first-parent chain from head. A commit outside the head-minus-upstream range
     * switches the state to UPSTREAM, and nothing switches it back. The first merge seen while
     * still LOCAL, itself included, starts LOCAL_MERGED. If head is null, nothing is marked.
     */
    private static void markLanes(@NotNull List nodeList, @Nullable CommitId head, @Nullable GitRef rootRef,
                                  @Nullable RefQueue headQueue, @NotNull CommitNet stageTracker) {
        if (head == null) {
            return;
        }
        CommitNode headNode = null;
        // There is no break, so if the id occurs twice, the last matching node wins.
        for (final CommitNode node : (List<CommitNode>)nodeList) {
            if (Objects.equals(head, node.getCommitId())) {
                headNode = node;
            }
        }

        final GitRef rootName = UpstreamResolver.resolve(rootRef, stageTracker, headQueue);
        final CommitId primaryId = rootName != null ? stageTracker.getCommitId(rootName) : null;
        final Set primaryCandidates;
        // Without a resolved upstream commit primaryCandidates stays null, so no node can become
        // UPSTREAM.
        if (primaryId != null) {
            final RangeWalker diffWalker = new RangeWalker(stageTracker);
            diffWalker.include(head);
            diffWalker.exclude(primaryId);
            final List<CommitId> entries = new ArrayList<>();
            diffWalker.collect(entries, null, null, false);
            primaryCandidates = new HashSet<>(entries);
        } else {
            primaryCandidates = null;
        }

        LaneState branch = LaneState.LOCAL;

        CommitNode node = headNode;
        while (node != null) {
            final List<CommitNode> parents;

            parents = node.getParents();

            final CommitId nodeId = node.getCommitId();
            if (primaryCandidates != null && nodeId != null && !primaryCandidates.contains(nodeId)) {
                branch = LaneState.UPSTREAM;
            } else if (parents.size() >= 2 && branch == LaneState.LOCAL) {
                // switch only from the initial state
                branch = LaneState.LOCAL_MERGED;
            }
            node.setPendingState(branch);

            node = parents.size() >= 1 ? parents.get(0) : null;
        }

        // Every node with an id that the walk did not reach becomes OFF_LINE. If head is not in
        // the list, that means all of them.
        for (final CommitNode cur : (List<CommitNode>)nodeList) {
            if (cur.getCommitId() == null) {
                continue;
            }
            if (cur.getPendingState() == null) {
                cur.setPendingState(LaneState.OFF_LINE);
            }
        }
    }

    @NotNull
    private static RefEntry newCommitEntry(GitRef name, CommitId dispTarget, boolean main, boolean peer, boolean tip, @Nullable CommitNet stageTracker) {
        final TrackingCounts trackCounts = stageTracker != null ? stageTracker.getTracking(name) : null;
        Integer aheadCount = trackCounts != null ? trackCounts.getAhead() : null;
        // A zero count becomes null, so the entry shows no ahead or behind value. With a null
        // stageTracker both counts stay null.
        if (aheadCount != null && aheadCount == 0){
            aheadCount = null;
        }
        Integer behindCount = trackCounts != null ? trackCounts.getBehind() : null;
        if (behindCount != null && behindCount == 0){
            behindCount = null;
        }
        return new RefEntry(name, dispTarget, main, peer, tip, aheadCount, behindCount);
    }

    private static void checkSingleHead(@NotNull LogModel logResult) {
        boolean foundHead = false;
        for (final CommitNode node : (List<CommitNode>) logResult.getNodes()) {
            if (node.isDetached()) {
                Preconditions.checkState(!foundHead); // noticed a second head
                foundHead = true;
            }
        }
    }

    /**
     * Adds a derived edge only when parent is neither a direct parent of node nor reachable
     * through the nodes in roots.
     */
    static void addParentEdge(CommitNode node, CommitNode parent, final Set<CommitNode> roots) {
        if (node.getParents().contains(parent)) {
            return;
        }
        if (reaches(parent, node, roots)) {
            return; // indirect connection already exists, not necessary
        }
        node.addDerived(parent);
    }

    /**
     * Breadth-first search from root. The target is found even if it is not in rootRefs, but only
     * nodes in rootRefs have their parents and derived nodes expanded. done stops revisits along
     * diamonds.
     */
    private static boolean reaches(CommitNode root, CommitNode target, final Set<CommitNode> rootRefs) {
        final List<CommitNode> queue = new LinkedList<>();
        queue.add(root);
        final Set<CommitNode> done = new HashSet<>();
        while (queue.size() > 0) {
            final CommitNode cur = queue.remove(0);
            if (!done.add(cur)) {
                continue;
            }
            if (cur == target) {
                return true;
            }

            if (!rootRefs.contains(cur)) {
                continue;
            }

            queue.addAll(cur.getParents());
            final List<CommitNode> derived = cur.getDerived();
            if (derived != null) {
                queue.addAll(derived);
            }
        }
        return false;
    }

}
