/*
 * Builds the LogModel that backs the log graph. create() collects the root commits, adding
 * head-related ids when includeHead is set. It then refreshes the node cache, the commit store and
 * the commit net, timing each phase on one shared Stopwatch. buildLog() then takes one of two
 * paths. With an empty path it walks the commit net through a CommitProcessor; otherwise it walks
 * each root limited to the file path and range with a LogWalker. Both paths end in createModel(),
 * which can copy nodes, assigns order and attaches a head linker fed by the worktree state;
 * buildLog() then logs the phase timings and checks that at most one node is detached.
 */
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

public class LogGraphBuilder extends AbstractGraphBuilder {
    private static final Logger graphLogger = LogFactory.getLogger("norterex.log.graph.builder");
    static final Logger modelLogger = LogFactory.getLogger("norterex.log.model");

    /**
     * Read through get() on every buildGraph call and handed to the CommitProcessor, so a changed
     * value applies to the next build; default true.
     */
    private static final BooleanProp filterCommitCacheProp = new @QPropDescB(
            key = "log.graph.filterCommitCache",
            desc = "When filtering commits in the Log graph, it's usually necessary to read all commits from the repository. For most repositories, it's fine to cache these commits for subsequent filtering to perform much faster. If you are running into memory-related problems when filtering in huge repositories, consider to switch this option to `false`",
            def = true,
            needsRestart = false)
    FilterCommitCacheProp();

    /**
     * Upper bound on commits loaded while filtering, read on every buildGraph call and passed to
     * the CommitProcessor; default 10000.
     */
    private static final IntProp maxFilteredCommitsProp = new @QPropDescI(
            key = "log.graph.maxFilteredCommits",
            desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error.",
            def = 10000,
            needsRestart = false)
    MaxFilteredCommitsProp();

    /**
     * Root ids here already include the head, stage base, worktree head or merge heads that
     * create() added when includeHead was set.
     */
    private final LogRoots roots;
    private final LogRepositoryData repoData;
    private final CommitStore commitStore;
    private final GitRepository repo;
    @NotNull
    private final RefFilter refFilter;
    private final RepositoryServices services;
    /**
     * Null whenever create() was called with includeHead false.
     */
    private final CommitId headId;
    /**
     * Stays HeadSources.NONE unless one of the head cases in create() assigned a more specific
     * source.
     */
    private final HeadSource headSource;
    @NotNull
    private final Stopwatch stopwatch;
    private final long initMillis;
    private final long nodeCacheMillis;
    private final long commitInfoMillis;
    private final long commitNetMillis;
    /**
     * Written only by buildLog(); reads as zero until a build has finished.
     */
    private long buildMillis;
    private long workTreeMillis;

    /**
     * Must run before buildLog(). Its phase order matters: the node cache update fills newNodes
     * and the wrapper's commit infos, which the commit store update then consumes, and only after
     * that is the commit net updated. Repository failures from resolving head or merge heads
     * propagate as RepositoryException.
     */
    public static LogGraphBuilder create(@NotNull LogRoots roots, @NotNull LogRepositoryData repoData, @NotNull RefStore refStore,
                                         @NotNull RefFilter refFilter,
                                         @NotNull CommitStore commitStore,
                                         @NotNull GitRepository repo, boolean includeHead,
                                         @NotNull RepositoryServices services, @NotNull CommitNetUpdater netUpdater) throws RepositoryException {
        final Stopwatch stopwatch = new Stopwatch();

        // Copies the ids so adding head ids below leaves the caller's roots unchanged.
        final Set rootIds = new HashSet<>(roots.getIds());
        // Resolved even when includeHead is false, but used only inside the includeHead branch.
        final CommitId head = repo.resolveHead();
        final RepositoryWrapper repoWrapper = new RepositoryWrapper(repo.getRepository());
        final StageState stageState = StageState.of(repo);
        final LinkedWorktree worktree = LinkedWorktree.of(repo);
        final List<CommitId> mergeHeads = repo.readMergeHeads(true);
        final List<CommitId> initialRoots = new ArrayList<>();
        HeadSource headSource = HeadSources.NONE;
        CommitId headId = null;

        // The head cases are tried in a fixed order: a stage state with a resolved head, then a
        // linked worktree, then pending merge heads. A stage state whose head is null falls
        // through to the worktree check. For example, with no stage state, no worktree and two
        // merge heads, both merge heads become roots and feed a MergeHeadSource.
        if (includeHead) {
            headId = head;
            if (stageState != null && head != null) {
                initialRoots.add(head);
                final CommitId baseId = stageState.getBaseId();
                if (baseId != null) {
                    initialRoots.add(baseId);
                }
                headSource = new StageHeadSource(stageState, head);
            } else if (worktree != null) {
                try {
                    // A one-element array lets the lambda below store its result, because lambdas
                    // can only capture effectively final locals.
                    final WorktreeStatus[] worktreeStatus = new WorktreeStatus[1];
                    // The lambda writes the loaded status into worktreeStatus[0], which is read
                    // two lines later to build the WorktreeHeadSource.
                    services.run(ctx -> worktreeStatus[0] = WorktreeStatus.load(worktree, services, refStore, repo));
                    initialRoots.add(repo.resolveRevision(worktree.getHeadRef()));
                    headSource = new WorktreeHeadSource(worktreeStatus[0]);
                } catch (RepositoryException e) {
                    graphLogger.warn(e.getMessage(), e);
                }
            } else if (mergeHeads.size() > 0) {
                initialRoots.addAll(mergeHeads);
                // initialRoots holds only the merge heads at this point, because the earlier
                // branches were skipped.
                headSource = new MergeHeadSource(initialRoots);
            }
            // Every head-related id gathered above joins the root set, which is used by the cache
            // warm-up, the commit net update and the later walk.
            rootIds.addAll(initialRoots);
        }

        final LogRoots updatedRoots = new LogRoots(rootIds, roots.getRefs());
        // Each lap() value is stored as the duration of the phase that just finished; here that is
        // root collection.
        long initMillis = stopwatch.lap();

        // Warms every commit referenced by a ref plus every root, so the later walk finds cached
        // nodes for all of them.
        final Set<CommitId> commitsToWarm = new HashSet<>(repoData.getRefIndex().getCommitIds());
        commitsToWarm.addAll(rootIds);
        final NewNodes newNodes = new NewNodes();
        // newNodes gathers the nodes created during this update and is handed to
        // commitStore.update below.
        services.updateNodeCache(commitsToWarm, () -> repoWrapper, newNodes, CacheUpdateMode.DEFAULT);
        final long nodeCacheMillisLocal = stopwatch.lap();

        // The debug check's lap is discarded so its time is not counted in the commit info phase.
        if (GraphDebug.ENABLED) {
            services.checkCommitStore();
            stopwatch.lap();
        }

        commitStore.update(repoWrapper.getCommitInfos(), newNodes.getNodes());
        final long commitInfoMillisLocal = stopwatch.lap();

        // Receives the enlarged rootIds, so head-derived roots are part of the updated commit net.
        netUpdater.update(refStore, refFilter, rootIds, services, () -> repoWrapper, CacheUpdateMode.DEFAULT);
        final long commitNetMillisLocal = stopwatch.lap();

        return new LogGraphBuilder(updatedRoots, repoData, commitStore, repo, refFilter, services,
                headId, headSource, stopwatch, initMillis, nodeCacheMillisLocal, commitInfoMillisLocal, commitNetMillisLocal);
    }

    private LogGraphBuilder(@NotNull LogRoots roots, @NotNull LogRepositoryData repoData, @NotNull CommitStore commitStore,
                            @NotNull GitRepository repo, @NotNull RefFilter refFilter,
                            @NotNull RepositoryServices services, @Nullable CommitId headId,
                            @NotNull HeadSource headSource, @NotNull Stopwatch stopwatch,
                            long initMillis, long nodeCacheMillis, long commitInfoMillis, long commitNetMillis) {
        this.roots = roots;
        this.repoData = repoData;
        this.commitStore = commitStore;
        this.repo = repo;
        this.refFilter = refFilter;
        this.services = services;
        this.headId = headId;
        this.headSource = headSource;
        this.stopwatch = stopwatch;
        this.initMillis = initMillis;
        this.nodeCacheMillis = nodeCacheMillis;
        this.commitInfoMillis = commitInfoMillis;
        this.commitNetMillis = commitNetMillis;
    }

    /**
     * The Lombok annotation lets checked exceptions from the build escape without a throws clause.
     * An empty path walks the whole commit net; a non-empty path walks each root limited to that
     * path within range. The result is returned only if the build was not cancelled.
     */
    @SneakyThrows
    public LogModel buildLog(@NotNull LogContext context,
                             @NotNull FilePath path,
                             @Nullable CommitFilter filter,
                             @Nullable CommitPredicate postFilter,
                             @Nullable LogRange range,
                             @NotNull CommitNet commitNet,
                             @Nullable RefQueue headQueue,
                             @NotNull LogViewState baseView,
                             @NotNull LogViewConfig viewConfig,
                             @NotNull WorkTreeStateProvider workTree,
                             @NotNull ProgressReporter progress,
                             @NotNull NodeVisitor nodeVisitor,
                             @NotNull ProgressDialog dialog,
                             @NotNull CancelHandle cancelHandle) {

        // Without path.isEmpty() a range is required by the other branch.
        Preconditions.checkState(path.isEmpty() || range != null);
        // Measures the gap between the last lap in create() and this call, reported below as
        // waiting for the commit net lock.
        final long startWaitMillis = stopwatch.lap();

        dialog.setText(Translator.translate("Running log"));
        final RepositoryWrapper repoProvider = new RepositoryWrapper(repo.getRepository());
        final LogModel logResult;
        // counts and netMillis are one-element out-parameters that buildGraph and createModel fill
        // in for the timing message.
        final int[] counts = new int[1];
        final long[] netMillis = new long[1];
        if (path.isEmpty()) {
            // postFilter reaches buildGraph only when no filter is given; with a filter set it is
            // replaced by a predicate that returns false for every commit.
            logResult = buildGraph(context, roots, headId, commitNet, repo, headQueue, headSource, commitStore, repoData,
                    viewConfig, filter, filter == null ? postFilter : (commit, info) -> false, nodeVisitor,
                    workTree, progress, baseView, cancelHandle, counts, netMillis, refFilter);
        } else {
            // This branch creates its own netMillis array internally, so counts[0] and
            // netMillis[0] here stay zero and the whole lap is reported as graph building.
            logResult = buildGraphFromRefs(context, path, headId, roots, Preconditions.checkNotNull(range), services,
                    repoData, repoProvider, viewConfig, headSource, filter, workTree, progress, baseView, nodeVisitor, cancelHandle);
        }

        // Cancellation is checked after the build and before the timings are stored, so a
        // cancelled build leaves buildMillis and workTreeMillis unchanged.
        if (cancelHandle.isCancelled()) {
            throw new CancelledException();
        }

        // Worktree wait time is split out of the lap. For example, a 900 ms lap with netMillis[0]
        // = 300 gives buildMillis 600 and workTreeMillis 300.
        buildMillis = stopwatch.lap() - netMillis[0];
        workTreeMillis = netMillis[0];

        // Only phases with a nonzero duration are listed, and the step count appears only when a
        // StepCountingCollector reported one.
        final StringBuilder message = new StringBuilder();
        message.append("Log graph built in ").append(stopwatch.total()).append("ms (");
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

        // Fails the precondition if the finished model contains more than one detached node.
        checkSingleHead(logResult);

        graphLogger.debug(message.toString());
        if (graphLogger.isDebugEnabled()) {
            final Set rootRefs = roots.getRefs();
            final Set rootIds = roots.getIds();
            // Sets larger than ten are logged as a count instead of their contents, so the debug
            // line stays short.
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

    /**
     * Both this and getWorkTreeMillis() return zero until buildLog() has completed once.
     */
    public long getBuildMillis() {
        return buildMillis;
    }

    public long getWorkTreeMillis() {
        return workTreeMillis;
    }

    /**
     * Walks the commit net from the root ids into a CommitProcessor. isComplete is whatever the
     * consumer leaves in complete[0]. walkerCommits is disposed in the finally block.
     */
    private static LogModel buildGraph(
            @NotNull LogContext context,
            @NotNull LogRoots roots,
            @Nullable CommitId headId,
            @NotNull CommitNet commitNet,
            @NotNull GitRepository repo,
            @Nullable RefQueue headQueue,
            @NotNull HeadSource headSource,
            @NotNull CommitStore commitStore,
            @NotNull LogRepositoryData repoData,
            @NotNull LogViewConfig viewConfig,
            @Nullable CommitFilter nodeFilter,
            @Nullable CommitPredicate postFilter,
            @NotNull NodeVisitor nodeVisitor,
            @NotNull WorkTreeStateProvider workTree,
            @NotNull ProgressReporter progress,
            @NotNull LogViewState baseView,
            @NotNull CancelHandle cancelHandle,
            int[] counts,
            long[] netMillis,
            @NotNull RefFilter refFilter) {

        final CommitRefIndex refIndex = repoData.getRefIndex();
        // Maps each ref to its target commit id; the processor uses it to build ref entries.
        final Map refTargets = repoData.getRefTargets();
        final GitRef currentRef = repoData.getCurrentRef();
        final ViewState rootViewState = viewConfig.getViewState();
        final Set selectedIds = viewConfig.getSelectedIds();
        // Can be null when the repository config cannot be read; createModel passes it on as is.
        final LogConfig config = readConfig(repo.getRepository());
        final boolean needsFiltering = nodeFilter != null;
        final Repository repository = repo.getRepository();

        final NodeCollector nodeCollector;
        // With a filter, the collector copies matching nodes through copyNode and tests each one
        // with the filter's matches(); without a filter every visited node is kept.
        if (needsFiltering) {
            final RepositoryWrapper repoProvider = new RepositoryWrapper(repository);
            nodeCollector = nodeFilter.createCollector(
                    (source, refs, flag) -> copyNode(source, refs, flag),
                    (model, filterChoice) -> nodeFilter.matches((CommitNode) model, repoProvider, filterChoice));
        } else {
            nodeCollector = new AllNodesCollector();
        }

        // True when the ref filter includes or excludes at least one ref.
        final boolean hasRefPredicates = refFilter.getIncluded().size() > 0
                || refFilter.getExcluded().size() > 0;

        final CheckoutHistory checkoutRecord = viewConfig.getCheckoutHistory();
        // Starts true, so a walk in which the processor never clears it is treated as complete.
        final boolean[] complete = {true};
        final int maxFilteredCommits = maxFilteredCommitsProp.get();
        final boolean filterCommitCache = filterCommitCacheProp.get();
        final RevWalk walkerCommits = new RevWalk(repo.getRepository());
        final RevWalk refChecks = new RevWalk((ObjectReader)null);
        try {

        final ParentExpander parentExpander = new ParentExpander(commitStore, walkerCommits, checkoutRecord);
        final HeadLink headLink = new HeadLink(headId, headSource);

        // Publishes an early model of whatever the collector holds before the walk. It is built on
        // copies (needsCopy true) so later changes to the live nodes do not leak into it.
        if (nodeVisitor.isActive()) {

            nodeVisitor.publish(createModel(context, nodeCollector.getNodes(), roots.getRefs(), roots.getIds(),
                    false, needsFiltering, nodeCollector.needsVerification(), Collections.emptySet(),
                    repoData, selectedIds, true, headLink, workTree, progress, baseView, config, cancelHandle, netMillis));
        }

        // Takes the commit net's refs before the walk so the processor works against one fixed
        // set.
        final RefSnapshot stateRefs = RefSnapshot.of(commitNet);
        final CommitProcessor processor = new CommitProcessor(rootViewState, hasRefPredicates, stateRefs, selectedIds, headId, needsFiltering, filterCommitCache,
                walkerCommits, checkoutRecord, refChecks, parentExpander, cancelHandle,
                refIndex, refTargets, currentRef, nodeCollector, nodeVisitor, context, roots, repoData,
                headLink, workTree, progress, baseView, config, netMillis, postFilter, maxFilteredCommits, complete);

        // When filtering, the processor sees commits directly. Otherwise RootFilteringVisitor
        // wraps it with a root filter derived from the root ids and the commit net.
        final CommitVisitor visitor = needsFiltering
                ? processor
                : new RootFilteringVisitor(CommitNetUpdater.rootFilter(roots.getIds(), commitNet), processor, parentExpander);
        commitNet.walk(roots.getIds(), visitor);

        final boolean isComplete = complete[0];
        // finish() receives the completeness flag and a factory for placeholder nodes; its
        // returned set is passed to createModel as removedNodes.
        final Set removedNodes = nodeCollector.finish(isComplete, id ->
                CommitNode.create(id, true, PushState.unknown, null, false, false))
;
        // counts[0] is filled only for a step-counting collector; for any other collector it stays
        // zero.
        if (nodeCollector instanceof StepCountingCollector) {
            counts[0] = ((StepCountingCollector)nodeCollector).getStepCount();
        }

        final List<CommitNode> views = nodeCollector.getNodes();

        // Lane states are set on the live nodes here, and the final model below uses them without
        // copying.
        markLanes(views, headId, currentRef, headQueue, commitNet);

        return createModel(context, views, roots.getRefs(), roots.getIds(), isComplete,
                needsFiltering, nodeCollector.needsVerification(), removedNodes, repoData, selectedIds,
                false, headLink, workTree, progress, baseView, config, cancelHandle, netMillis);

        } finally {
            walkerCommits.dispose();
        }
    }

    /**
     * Returns null after logging the message when the config cannot be read or is invalid, so a
     * bad config degrades the model instead of failing the build.
     */
    private static @Nullable LogConfig readConfig(Repository repo) {
        try {
            return LogConfig.read(repo);
        } catch (IOException | ConfigInvalidException e) {
            graphLogger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Walks each root id limited to path within the range. idCache keeps one node per id,
     * so a parent seen before its own item is later initialized in place.
     */
    private static LogModel buildGraphFromRefs(@NotNull LogContext context, @NotNull FilePath path, @Nullable CommitId headId, @NotNull LogRoots roots, @NotNull LogRange range,
                                               @NotNull RepositoryServices services, @NotNull LogRepositoryData repoData, @NotNull RepositoryWrapper repoProvider,
                                               @NotNull LogViewConfig viewConfig, @NotNull HeadSource headSource, @Nullable CommitFilter nodeFilter, @NotNull WorkTreeStateProvider workTree, @NotNull ProgressReporter progress,
                                               @NotNull LogViewState baseView, @NotNull NodeVisitor nodeVisitor, @NotNull CancelHandle cancelHandle) {
        // A local array, so worktree wait time measured in this path is never seen by buildLog().
        final long[] netMillis = new long[1];

        final Map refTargets = repoData.getRefTargets();
        final Set selectedIds = viewConfig.getSelectedIds();
        final LogConfig config = readConfig(repoProvider.getRepository());
        // Each walk task is executed through services.run.
        final LogWalker walker = new LogWalker(task -> services.run(task));
        final List<WalkRoot> startRoots = new ArrayList<>();
        // Every root is walked with the same path restriction.
        for (CommitId rootId : roots.getIds()) {
            startRoots.add(new WalkRoot(rootId, path));
        }

        // idCache maps id to node; peers maps each root id to the last walked item that listed it
        // in its root ids.
        final Map idCache = new HashMap<>();
        final Map peers = new HashMap();
        final List nodesOrdered = new ArrayList();

        final CheckoutHistory checkoutRecord = viewConfig.getCheckoutHistory();
        // This RevWalk has no object reader and is shared by the NodeDetails of every walked item.
        final RevWalk walkerCommits = new RevWalk((ObjectReader)null);
        // The callback returns true for every item.
        walker.walk(startRoots, range.start, range.end, 0, range.limit, repoProvider, item -> {
            // selectedIds is passed as nodeFor's peers set, so a node is flagged when its id is
            // selected.
            final CommitNode node = nodeFor(item.getId(), headId, selectedIds, idCache);
            final CommitMarker[] markers = item.getMarkers();
            // Markers are converted one to one, keeping their name and type.
            final NodeMarker[] nodeMarkers = new NodeMarker[markers.length];
            for (int j = 0; j < markers.length; j++) {
                nodeMarkers[j] = new NodeMarker(markers[j].getName(), markers[j].getType());
            }

            node.initialize(new NodeDetails(item.getData(), null, checkoutRecord, walkerCommits),
                    nodeMarkers,
                    item.getCommitTime(),
                    null,
                    null);
            // Nodes are appended in the order the walker reports them, and that order drives edge
            // filling and collection below.
            node.markReady();
            nodesOrdered.add(node);

            final CommitId[] parentIds = item.getParentIds();
            for (final CommitId parentId : parentIds) {
                // A parent not yet walked gets an uninitialized node in idCache; if the walk never
                // reaches it, it stays uninitialized but still counts as a known id.
                node.linkParent(nodeFor(parentId, headId, selectedIds, idCache));
            }

            // Later items overwrite earlier ones: if items A and then B both list root R, peers
            // maps R to B.
            final Set rootIds = item.getRootIds();
            if (rootIds.size() > 0) {
                for (final CommitId peerId : (Set<CommitId>) rootIds) {
                    peers.put(peerId, node);
                }
            }

            return true;
        }, new CancelMonitor(cancelHandle));

        final CommitRefIndex refIndex = repoData.getRefIndex();
        // The index is restricted to every id in idCache, including parents that were only linked
        // and never walked.
        final CommitRefIndex restrictedIndex = RefIndexes.restrict(idCache.keySet(), refIndex, services);
        final GitRef currentRef = repoData.getCurrentRef();

        // A null commit net is passed, so ref entries built here carry no ahead or behind counts.
        for (final CommitNode node : (List<CommitNode>)nodesOrdered) {
            fillEdges(node, restrictedIndex, refIndex, refTargets, currentRef, null);
        }

        // The model's root ids are the ids of the nodes found in peers, not the roots passed in.
        final Set heads = new HashSet();
        for (final CommitId id : (Set<CommitId>)peers.keySet()) {
            final CommitNode head = (CommitNode)peers.get(id);
            heads.add(head.getCommitId());
        }

        // The filtered path feeds nodes in walk order with their parent ids. It uses a null head
        // link, so createModel never updates the worktree for it.
        if (nodeFilter != null) {
            final NodeCollector nodeCollector = nodeFilter.createCollector(
                    (source, refs, flag) -> copyNode(source, refs, flag),
                    (model, filterChoice) -> nodeFilter.matches((CommitNode) model, repoProvider, filterChoice));

            for (final CommitNode node : (List<CommitNode>)nodesOrdered) {
                final List<CommitNode> parents = node.getParents();
                final CommitId[] parentIds = new CommitId[parents.size()];
                for (int j = 0; j < parents.size(); j++) {
                    parentIds[j] = parents.get(j).getCommitId();
                }
                nodeCollector.add(node, parentIds, cancelHandle);
                if (nodeVisitor.isActive()) {
                    nodeVisitor.publish(createModel(context, nodeCollector.getNodes(), roots.getRefs(), heads, false, true,
                            nodeCollector.needsVerification(), Collections.emptySet(), repoData, selectedIds, true, null, workTree, progress, baseView, config, cancelHandle, netMillis));
                }
            }
            // Marked complete because the walk has already ended; placeholders come from idCache,
            // so an id already seen reuses its node.
            final Set removedNodes = nodeCollector.finish(true, id ->
                    nodeFor(id, headId, selectedIds, idCache));

            return createModel(context, nodeCollector.getNodes(), roots.getRefs(), heads, true, true,
                    nodeCollector.needsVerification(), removedNodes, repoData, selectedIds, false, null, workTree, progress, baseView, config, cancelHandle, netMillis);
        }

        // The head node is found only if headId was itself a root id that some walked item
        // reported.
        final CommitNode headNode = headId != null ? (CommitNode)peers.get(headId) : null;

        // The head source is bound to the root-to-node map before the model is created.
        headSource.bind(peers);

        // Unfiltered and not copied. A head link is attached only when the head node was found,
        // and only then does createModel update the worktree state.
        return createModel(context, nodesOrdered, roots.getRefs(), heads, true, false, true,
                Collections.emptySet(), repoData, selectedIds, false, headNode != null ? new HeadLink(Preconditions.checkNotNull(headNode.getCommitId()), headSource) : null, workTree, progress, baseView, config, cancelHandle, netMillis);
    }

    @NotNull
    private static CommitNode copyNode(final CommitNode source, final List<RefEntry> refs, final boolean isComplete) {
        final CommitNode result = CommitNode.copyWith(source, isComplete);
        // recreate entries whose tip flag does not match the copied node
        final List<RefEntry> adapted = new ArrayList<>();
        for (final RefEntry entry : refs) {
            boolean tip = Objects.equals(source.getCommitId(), entry.getTargetId());
            if (entry.isTip() != tip) {
                adapted.add(new RefEntry(entry.getRef(), entry.getTargetId(), entry.isCurrent(), entry.isPeer(), tip, null, null));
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
    static LogModel createModel(@NotNull LogContext context, @NotNull List<CommitNode> views, @NotNull Set rootRefs, @Nullable Set rootIds, boolean isComplete,
                                boolean needsFiltering, boolean mustVerify, Set removedNodes, @NotNull LogRepositoryData repoData, @NotNull Set selectedIds,
                                boolean needsCopy, @Nullable HeadLink headLink, @NotNull WorkTreeStateProvider workTree, @NotNull ProgressReporter progress, @NotNull LogViewState baseView, @Nullable LogConfig config, @NotNull CancelHandle cancelHandle, long[] netMillis) {
        // First, a copy is made for each node and each of its direct parents, so parents outside
        // views are copied too. Only afterwards does copyInto rewire every pending copy through
        // copyCache. Doing this in two passes means every link target already exists when it is
        // resolved.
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
                // A node listed twice in views adds the same copy twice, and a parent copied
                // earlier is reused when it appears later as a node.
                views.add(copyNode);
                for (final CommitNode parent : (List<CommitNode>) node.getParents()) {
                    if (copyCache.get(parent) == null) {
                        copyCache.put(parent, CommitNode.copy(parent));
                        pending.add(parent);
                    }
                }
            }
            for (final CommitNode node : (List<CommitNode>)pending) {
                CommitNode.copyInto(node, Preconditions.checkNotNull((CommitNode)copyCache.get(node)), copyCache);
            }
        }

        GraphDebug.validate(views);

        // Must run before prepareNodes, since it adjusts commit times on tip parents.
        assignOrder(views);
        LogModel.prepareNodes(views);

        final Set<GitRef> peerRefs = new HashSet<>();
        // removedNodes is iterated as RefEntry values; only their refs are kept.
        for (final RefEntry ref : (Set<RefEntry>) removedNodes) {
            peerRefs.add(ref.getRef());
        }

        final HeadLinker linker;
        // The worktree state is only updated for unfiltered models that have a head link.
        // Otherwise workTree becomes NONE. A failed update is reported as cancellation, and the
        // time spent waiting goes to netMillis[0].
        if (!needsFiltering && headLink != null) {
            final WorkTreeState workTreeState;
            long waitMillis = Clock.millis();
            try {
                workTreeState = workTree.updateForNewLog(baseView, cancelHandle);
            } catch (WorkTreeUpdateException e) {
                throw new CancelledException(e);
            }
            // The linker captures this worktree state and ignores its second argument.
            linker = (nodes, ignored) -> headLink.link(nodes, workTreeState.getDetails());
            // Added only after a successful update; a failed update throws before this line.
            netMillis[0] += Clock.millis() - waitMillis;
        } else {
            linker = HeadLinker.NONE;
            workTree = WorkTreeStateProvider.NONE;
        }

        return new LogModel(context, views, rootRefs, rootIds, isComplete, needsFiltering, mustVerify,
                peerRefs, repoData, linker, workTree, progress, selectedIds, config);
    }

    /**
     * Finds the lowest node timestamp, then gives each distinct tip parent a commit time just
     * below it, counting down. For example, with a lowest timestamp of 1000 and two tip parents,
     * they get 999 and 998 in first-seen order. An empty list changes nothing.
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
            if (done.add(root)) {
                root.setCommitTime(--lowestTs);
            }
        }
    }

    /**
     * Gives the node its ref entries. A null id, or no refs in the restricted index, yields an
     * empty list. Every non-symbolic ref must have a target in refTargets, or the precondition
     * fails.
     */
    static void fillEdges(CommitNode node, @NotNull CommitRefIndex restrictedIndex, @NotNull CommitRefIndex refIndex, @NotNull Map refTargets, @Nullable GitRef currentRef, @Nullable CommitNet commitNet) {
        final CommitId commitId = node.getCommitId();
        if (commitId == null) {
            node.applyList(Collections.emptyList());
            return;
        }

        final Set refs = restrictedIndex.getRefs(commitId);
        if (refs.size() <= 0) {
            node.applyList(Collections.emptyList());
            return;
        }

        // The unrestricted index is needed only for the symbolic ref's tip flag below.
        final Set<GitRef> commitRefs = refIndex.getRefs(commitId);

        final List<RefEntry> refsOrdered = new ArrayList<>();
        GitRef symbolicRef = null;
        boolean isCurrentBranch = false;
        // Sorting with RefOrder.DEFAULT fixes the entry order; if several refs are symbolic, the
        // last one in that order is kept.
        for (final GitRef ref : (List<GitRef>) CollectionUtil.sorted(refs, RefOrder.DEFAULT)) {
            if (ref.isSymbolic()) {
                symbolicRef = ref;
            } else {
                final CommitId target = Preconditions.checkNotNull((CommitId) refTargets.get(ref));
                final boolean tip = Objects.equals(target, node.getCommitId());
                final boolean currentBranch = Objects.equals(currentRef, ref);
                // Becomes true when any non-symbolic ref on this commit is the current ref.
                isCurrentBranch |= currentBranch;
                refsOrdered.add(newCommitEntry(ref, target, currentBranch, GitRef.isPeer(ref), tip, commitNet));
            }
        }

        // The symbolic entry goes last and is marked main, but only when no branch entry is
        // already the current branch. For example, a commit carrying both the current branch and a
        // symbolic ref gets no symbolic entry.
        if (symbolicRef != null && !isCurrentBranch) {
            final CommitId target = Preconditions.checkNotNull((CommitId) refTargets.get(symbolicRef));
            // For the symbolic ref, tip means membership in refIndex, not equality with
            // the target id.
            final boolean tip = commitRefs.contains(symbolicRef);
            refsOrdered.add(newCommitEntry(symbolicRef, target, true, false, tip, commitNet));
        }

        node.applyList(refsOrdered);
    }

    /**
     * Walks first parents from the head node and sets pending lane states, then marks every other
     * node that has an id as OFF_LINE. Returns without touching any node when head is null.
     */
    private static void markLanes(@NotNull List nodeList, @Nullable CommitId head, @Nullable GitRef currentRef,
                                  @Nullable RefQueue headQueue, @NotNull CommitNet commitNet) {
        if (head == null) {
            return;
        }
        CommitNode headNode = null;
        // If several nodes share the head id, the last one wins; with no match the first-parent
        // walk is skipped but the OFF_LINE pass still runs.
        for (final CommitNode node : (List<CommitNode>)nodeList) {
            if (Objects.equals(head, node.getCommitId())) {
                headNode = node;
            }
        }

        final GitRef upstream = UpstreamResolver.resolve(currentRef, commitNet, headQueue);
        final CommitId upstreamId = upstream != null ? commitNet.getCommitId(upstream) : null;
        final Set aheadIds;
        // Without a resolved upstream commit aheadIds stays null, so no node can become
        // UPSTREAM.
        if (upstreamId != null) {
            // aheadIds becomes the set of commits reachable from head but not from the upstream
            // commit.
            final RangeWalker diffWalker = new RangeWalker(commitNet);
            diffWalker.include(head);
            diffWalker.exclude(upstreamId);
            final List<CommitId> entries = new ArrayList<>();
            diffWalker.collect(entries, null, null, false);
            aheadIds = new HashSet<>(entries);
        } else {
            aheadIds = null;
        }

        LaneState state = LaneState.LOCAL;

        CommitNode node = headNode;
        // States only move forward. LOCAL switches to LOCAL_MERGED at the first merge node, and
        // either one switches to UPSTREAM at the first node outside aheadIds, after which every
        // later first parent stays UPSTREAM. For example, ahead merge H, then ahead P, then U not
        // ahead gives LOCAL_MERGED, LOCAL_MERGED, UPSTREAM.
        while (node != null) {
            final List<CommitNode> parents;

            parents = node.getParents();

            final CommitId nodeId = node.getCommitId();
            if (aheadIds != null && nodeId != null && !aheadIds.contains(nodeId)) {
                state = LaneState.UPSTREAM;
            } else if (parents.size() >= 2 && state == LaneState.LOCAL) {
                // switch only from the initial state
                state = LaneState.LOCAL_MERGED;
            }
            node.setPendingState(state);

            node = parents.size() >= 1 ? parents.get(0) : null;
        }

        // Only nodes left without a state by the first-parent walk become OFF_LINE; nodes without
        // a commit id keep no state.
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
    private static RefEntry newCommitEntry(GitRef ref, CommitId target, boolean main, boolean peer, boolean tip, @Nullable CommitNet commitNet) {
        // Tracking counts are looked up per ref only when a commit net is supplied.
        final TrackingCounts trackCounts = commitNet != null ? commitNet.getTracking(ref) : null;
        Integer aheadCount = trackCounts != null ? trackCounts.getAhead() : null;
        // A zero count becomes null, so the entry shows no ahead or behind value. With a null
        // commitNet both counts stay null.
        if (aheadCount != null && aheadCount == 0){
            aheadCount = null;
        }
        Integer behindCount = trackCounts != null ? trackCounts.getBehind() : null;
        if (behindCount != null && behindCount == 0){
            behindCount = null;
        }
        return new RefEntry(ref, target, main, peer, tip, aheadCount, behindCount);
    }

    /**
     * Counts detached nodes and fails the precondition on the second one, so a model may contain
     * zero or one.
     */
    private static void checkSingleHead(@NotNull LogModel logResult) {
        boolean foundHead = false;
        for (final CommitNode node : logResult.getNodes()) {
            if (node.isDetached()) {
                Preconditions.checkState(!foundHead); // noticed a second head
                foundHead = true;
            }
        }
    }

    /**
     * Adds a derived edge from node to parent unless parent is already a direct parent, or unless
     * node can already be reached from parent by following edges through nodes in roots.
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
     * Breadth-first search from root over parent and derived edges. Only nodes in rootRefs are
     * expanded, but target is matched before that membership test, so it counts as reached even if
     * it is outside the set. Each node is processed once because of the done set.
     */
    private static boolean reaches(CommitNode root, CommitNode target, final Set<CommitNode> rootRefs) {
        final List<CommitNode> queue = new LinkedList<>();
        queue.add(root);
        final Set<CommitNode> done = new HashSet<>();
        while (queue.size() > 0) {
            // Removing from the front of the LinkedList makes the queue first-in, first-out.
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
