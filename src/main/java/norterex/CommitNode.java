/*
 * Represents one row of the commit graph: either a real commit keyed by its CommitId or a virtual
 * index or working-tree row keyed by a VirtualCommit, and the constructor requires exactly one of
 * the two. A real node made by create has no details, parents or walk state until initialize fills
 * them, so its name, message, author and committer getters return null until then. Virtual nodes
 * get an empty parent array and the timestamps Long.MAX_VALUE - 1 (index) or Long.MAX_VALUE
 * (working tree) at creation. The remaining per-node state (stash, pending state, marks, notes,
 * badge, derived nodes) is set by package-private setters. All four link and unlink overrides
 * funnel into linkParent and unlinkParent.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitNode extends GraphNode implements LogNode, CommitInfoSource, Commit
{
    /**
     * Non-null only for index and working-tree nodes; real commits carry a CommitId instead.
     */
    private final VirtualCommit ref;
    private final PushState pushState;
    @Nullable
    private final CommitSource owner;
    private final boolean local;
    private final boolean pinned;

    /**
     * Stays Long.MAX_VALUE until initialize or setCommitTime replaces it, so an uninitialized real
     * node reports the largest possible timestamp.
     */
    private long commitTime = Long.MAX_VALUE;
    private CommitDetails details;
    /**
     * Null for a real node until initialize runs; virtual nodes get an empty array.
     */
    private ParentLink[] parents;

    @Nullable
    private WalkState walkState;

    @Nullable
    private CommitId resolvedId;

    @Nullable
    private MergeInfo mergeInfo;

    /**
     * The subset of graph children recorded through addChild; created on first use, and null means
     * none have been recorded.
     */
    private Set markedChildren;

    @Nullable
    private StashInfo stash;

    private PendingState pendingState;
    private boolean sealed;
    private boolean marked;

    @Nullable
    private CommitNotes notes;

    /**
     * Nodes attached to this one that are not its graph children; created on first use and kept
     * free of duplicates by addDerived.
     */
    @Nullable
    private List derivedNodes;

    @Nullable
    private CommitBadge badge;

    /**
     * Builds a real-commit node with no VirtualCommit; the caller must call initialize before the
     * details-backed getters return anything but null.
     */
    public static CommitNode create(
            @NotNull CommitId id,
            boolean visible,
            PushState pushState,
            @Nullable CommitSource owner,
            boolean local,
            boolean pinned)
    {
        return new CommitNode(id, null, visible, pushState, owner, local, pinned);
    }

    /**
     * The index row is pushable, neither local nor pinned, and has no parents; its timestamp is
     * one below the working-tree row's.
     */
    public static CommitNode createIndex(@NotNull String name, @NotNull VirtualCommitStatus kind)
    {
        CommitNode node = new CommitNode(
                null, new VirtualCommit(VirtualCommitType.index, name, kind), true, PushState.pushable,
                null, false, false);
        node.parents = new ParentLink[0];
        node.markReady();
        node.commitTime = Long.MAX_VALUE - 1;
        return node;
    }

    public static CommitNode createWorkingTree(@NotNull String name, @NotNull VirtualCommitStatus kind)
    {
        CommitNode node = new CommitNode(
                null, new VirtualCommit(VirtualCommitType.workingTree, name, kind), true, PushState.pushable,
                null, false, false);
        node.parents = new ParentLink[0];
        node.markReady();
        node.commitTime = Long.MAX_VALUE;
        return node;
    }

    /**
     * Carries over the commit data (time, parents, details, walk state, resolved id, stash) by
     * reference, not by copying arrays or details. Merge info, marked children, pending state,
     * sealed and marked flags, notes, badge and derived nodes start empty on the new node.
     */
    public static CommitNode copyWith(@NotNull CommitNode existing, boolean visible)
    {
        CommitNode node = new CommitNode(existing.getId(), existing.ref,
                visible, existing.pushState, existing.owner,
                existing.local, existing.pinned);
        node.commitTime = existing.commitTime;
        node.parents = existing.parents;
        node.details = existing.details;
        node.walkState = existing.walkState;
        node.resolvedId = existing.resolvedId;
        node.stash = existing.stash;
        return node;
    }

    /**
     * Copies only the constructor inputs, so the result has no details, parents or walk state and
     * a timestamp of Long.MAX_VALUE until initialized again.
     */
    public static CommitNode copy(@NotNull CommitNode node)
    {
        return new CommitNode(node.getId(), node.ref,
                node.isVisible(), node.pushState, node.owner, node.local, node.pinned);
    }

    /**
     * Unlike copyWith, this also copies merge info, and the GraphNode fields go through copyFields
     * with functionMap. The final fields (ref, push state, owner, flags) cannot change, so target
     * keeps its own.
     */
    public static void copyInto(
            CommitNode source, CommitNode target, Map functionMap)
    {
        GraphNode.copyFields(source, target, functionMap);
        target.commitTime = source.commitTime;
        target.parents = source.parents;
        target.details = source.details;
        target.walkState = source.walkState;
        target.resolvedId = source.resolvedId;
        target.mergeInfo = source.mergeInfo;
        target.stash = source.stash;
    }

    /**
     * Virtual nodes have a null id and are skipped; repeated ids collapse in the set. The raw
     * collection is cast to CommitNode, so any other element type throws ClassCastException during
     * the loop.
     */
    @NotNull
    public static Set collectIds(
            @NotNull Collection nodes)
    {
        Set ids = new HashSet();
        for (CommitNode node : (Collection<CommitNode>) nodes) {
            CommitId id = node.getId();
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Keeps input order and duplicates, skipping only virtual nodes whose id is null.
     */
    @NotNull
    public static List listIds(
            @NotNull List nodes)
    {
        List ids = new ArrayList();
        for (CommitNode node : (List<CommitNode>) nodes) {
            CommitId id = node.getId();
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Picks a label in order of preference. A single ref of any kind gives that ref's display
     * name. For example, a local ref and a remote ref that share the branch name "main" give the
     * local ref's display name. Otherwise a real commit shows its formatted id. A virtual node
     * shows its ref name, which is asserted non-null.
     */
    @NotNull
    public static String describe(CommitNode node)
    {
        List allRefs = new ArrayList();
        List localRefs = new ArrayList();
        List remoteRefs = new ArrayList();
        for (RefEntry entry : node.getRefEntries()) {
            RefInfo ref = entry.getRef();
            allRefs.add(ref);
            if (ref.isLocal()) {
                localRefs.add(ref);
            } else if (ref.isRemote(true)) {
                remoteRefs.add(ref);
            }
        }
        if (allRefs.size() == 1) {
            return ((RefInfo)allRefs.get(0)).getDisplayName();
        }
        if (localRefs.size() == 1 && remoteRefs.size() == 1) {
            RefInfo local = (RefInfo)localRefs.get(0);
            RefInfo remote = (RefInfo)remoteRefs.get(0);
            if (local.getBranchName().equals(remote.getBranchName())) {
                return local.getDisplayName();
            }
        }
        CommitId commitId = node.getId();
        if (commitId != null) {
            return CommitIds.toDisplayString(commitId);
        }
        return Check.assertNotNull(node.getRefName());
    }

    /**
     * Counts only local refs: returns the one local ref, or null when there are none or more than
     * one; remote and other refs never affect the result.
     */
    @Nullable
    public static RefInfo findSingleRef(CommitNode node)
    {
        RefInfo ref = null;
        for (RefEntry entry : node.getRefEntries()) {
            RefInfo nextRef = entry.getRef();
            if (nextRef.isLocal()) {
                if (ref == null) {
                    ref = nextRef;
                } else {
                    return null;
                }
            }
        }
        return ref;
    }

    private CommitNode(
            @Nullable CommitId id,
            @Nullable VirtualCommit ref,
            boolean visible,
            @NotNull PushState pushState,
            @Nullable CommitSource owner,
            boolean local,
            boolean pinned)
    {
        super(id, visible);
        // Exactly one of id and ref may be non-null: a real commit has an id, a virtual row has a
        // ref.
        Check.assertTrue(id == null ^ ref == null);
        this.ref = ref;
        this.pushState = pushState;
        this.owner = owner;
        this.local = local;
        this.pinned = pinned;
    }

    @Override
    @NotNull
    public final Object getKey()
    {
        CommitId id = getId();
        // Real commits are keyed by their id, virtual rows by their VirtualCommit's key; the
        // assertion holds because the constructor guarantees one of the two.
        return id != null ? id : Check.assertNotNull(this.ref).getKey();
    }

    public boolean hasRef()
    {
        return this.ref != null;
    }

    @Override
    @Nullable
    public String getShortName()
    {
        return this.details != null ? this.details.getShortName() : null;
    }

    @Override
    @Nullable
    public String getFullName()
    {
        return this.details != null ? this.details.getFullName() : null;
    }

    @Override
    @Nullable
    public CommitId getResolvedId()
    {
        // Reads the id from the walk state passed to initialize, not the resolvedId field; null
        // before initialize or when no walk state was given.
        return this.walkState != null ? this.walkState.getCommitId() : null;
    }

    @Override
    protected void applyFlag(int flag)
    {
        super.applyFlag(flag);
    }

    protected void linkParent(CommitNode parent)
    {
        super.link(parent);
    }

    protected void unlinkParent(CommitNode parent)
    {
        super.unlink(parent);
    }

    @Override
    protected void applyList(List list)
    {
        super.applyList(list);
    }

    @Override
    public PersonInfo getAuthor()
    {
        return this.details != null ? this.details.getAuthor() : null;
    }

    @Override
    public PersonInfo getCommitter()
    {
        return this.details != null ? this.details.getCommitter() : null;
    }

    @Override
    public final boolean isDetached()
    {
        // Returns the pinned flag, which CommitProcessor sets when this commit's id equals the
        // head id.
        return this.pinned;
    }

    @Nullable
    public String getRefName()
    {
        return this.ref != null ? this.ref.getName() : null;
    }

    @Nullable
    public VirtualCommit getRefObject()
    {
        return this.ref;
    }

    /** The working-tree or index row's VirtualCommit, as the Log window names it. */
    public VirtualCommit getPseudoNode()
    {
        return this.ref;
    }

    /** The node as the commit the commit menu's actions act on. */
    public Commit getCommit()
    {
        return this;
    }

    protected long getTimestamp()
    {
        return this.commitTime;
    }

    /** The commit's own parents, where the graph links a path's Log to the path's commits. */
    public List<CommitId> getCommitParentIds()
    {
        // Parsed details supply their own parent ids; any other details, or none, fall back to the
        // inherited graph parent ids.
        return this.details instanceof ParsedCommitDetails parsed ? parsed.getParentIds() : getParentIds();
    }

    @Nullable
    public String getMessage()
    {
        return this.details != null ? this.details.getMessage() : null;
    }

    @Nullable
    public CommitId getBaseId()
    {
        // Returns the resolvedId passed to initialize, which CommitProcessor fills with the
        // rewrite map's base id.
        return this.resolvedId;
    }

    @Nullable
    public String getAuthorName()
    {
        PersonInfo info = this.details != null ? this.details.getAuthor() : null;
        return info != null ? info.getName() : null;
    }

    @Nullable
    public String getAuthorEmail()
    {
        PersonInfo info = this.details != null ? this.details.getAuthor() : null;
        return info != null ? info.getEmail() : null;
    }

    @Nullable
    public String getAuthorLabel()
    {
        PersonInfo info = this.details != null ? this.details.getAuthor() : null;
        return info != null ? info.getLabel() : null;
    }

    @Nullable
    public Date getAuthorDate()
    {
        PersonInfo info = this.details != null ? this.details.getAuthor() : null;
        return info != null ? info.getDate() : null;
    }

    @Nullable
    public String getCommitterName()
    {
        PersonInfo info = this.details != null ? this.details.getCommitter() : null;
        return info != null ? info.getName() : null;
    }

    @Nullable
    public String getCommitterLabel()
    {
        PersonInfo info = this.details != null ? this.details.getCommitter() : null;
        return info != null ? info.getLabel() : null;
    }

    @Nullable
    public String getCommitterEmail()
    {
        PersonInfo info = this.details != null ? this.details.getCommitter() : null;
        return info != null ? info.getEmail() : null;
    }

    @Nullable
    public Date getCommitterDate()
    {
        PersonInfo info = this.details != null ? this.details.getCommitter() : null;
        return info != null ? info.getDate() : null;
    }

    @Nullable
    public List getEntries()
    {
        return this.details != null ? this.details.getEntries() : null;
    }

    public boolean isNew()
    {
        // Returns the local flag, which CommitProcessor sets when the id is in its excluded set.
        return this.local;
    }

    @Nullable
    public MergeInfo getMergeInfo()
    {
        return this.mergeInfo;
    }

    public void setMergeInfo(@Nullable MergeInfo info)
    {
        this.mergeInfo = info;
    }

    @NotNull
    public List getParents()
    {
        // The parent nodes linked in the graph, which readers cast to CommitNode; the ParentLink
        // array holds the node's markers. The list is a read-only view, not a copy.
        return Collections.unmodifiableList(
                getParentNodes());
    }

    @NotNull
    public PushState getPushState()
    {
        return this.pushState;
    }

    @Nullable
    public CommitSource getSource()
    {
        return this.owner;
    }

    public boolean hasChild(CommitNode child)
    {
        return this.markedChildren != null && this.markedChildren.contains(child);
    }

    void addChild(CommitNode child)
    {
        // Precondition: child must already be a graph child of this node. Adding it twice has no
        // further effect because markedChildren is a set.
        Check.assertTrue(this.getChildren().contains(child));
        if (this.markedChildren == null) {
            this.markedChildren = new HashSet();
        }
        this.markedChildren.add(child);
    }

    void initialize(
            @NotNull CommitDetails details,
            @NotNull ParentLink[] parents,
            long timestamp,
            @Nullable WalkState state,
            @Nullable CommitId resolvedId)
    {
        // Timestamps must be non-negative. Every call replaces all five values at once,
        // overwriting whatever an earlier call set.
        Check.assertTrue(timestamp >= 0L);
        this.commitTime = timestamp;
        this.parents = parents;
        this.details = details;
        this.walkState = state;
        this.resolvedId = resolvedId;
    }

    void setCommitTime(long time)
    {
        this.commitTime = time;
    }

    @Nullable
    public StashInfo getStash()
    {
        return this.stash;
    }

    void setStash(@Nullable StashInfo stash)
    {
        this.stash = stash;
    }

    public PendingState getPendingState()
    {
        return this.pendingState;
    }

    void setPendingState(@NotNull PendingState state)
    {
        this.pendingState = state;
    }

    public boolean isSealed()
    {
        return this.sealed;
    }

    void setSealed(boolean sealed)
    {
        this.sealed = sealed;
    }

    boolean isMarked()
    {
        return this.marked;
    }

    void setMarked(boolean marked)
    {
        this.marked = marked;
    }

    @Nullable
    CommitNotes getNotes()
    {
        return this.notes;
    }

    void setNotes(@Nullable CommitNotes notes)
    {
        this.notes = notes;
    }

    /**
     * Resets only derived nodes, notes and badge; stash, pending state, sealed and marked flags
     * and marked children are left as they are.
     */
    void clearTransientState()
    {
        this.derivedNodes = null;
        this.notes = null;
        this.badge = null;
    }

    @Nullable
    List getDerived()
    {
        // Returns a read-only view over the live list, not a copy, or null if nothing was ever
        // added.
        return this.derivedNodes != null ?
                Collections.unmodifiableList(this.derivedNodes) : null;
    }

    void addDerived(@NotNull CommitNode node)
    {
        // A derived node must not also be a graph child, and adding the same node twice fails the
        // second assertion.
        Check.assertTrue(!this.getChildren().contains(node));
        if (this.derivedNodes == null) {
            this.derivedNodes = new ArrayList();
        }
        Check.assertTrue(!this.derivedNodes.contains(node));
        this.derivedNodes.add(node);
    }

    @Nullable
    public CommitBadge getBadge()
    {
        return this.badge;
    }

    void setBadge(@Nullable CommitBadge badge)
    {
        this.badge = badge;
    }

    @Override
    protected void unlink(GraphNode other)
    {
        // Each of these overrides casts its argument to CommitNode, so passing any other graph
        // node type throws ClassCastException.
        this.unlinkParent((CommitNode)other);
    }

    @Override
    protected void link(GraphNode other)
    {
        this.linkParent((CommitNode)other);
    }

    @Override
    protected void unlinkNode(GraphNodeBase node)
    {
        this.unlinkParent((CommitNode)node);
    }

    @Override
    protected void linkNode(GraphNodeBase node)
    {
        this.linkParent((CommitNode)node);
    }
}
