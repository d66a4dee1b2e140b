/*
 * Builds Log models with LogGraphBuilder for repositories that JGit creates in a temporary folder,
 * and checks node order, parent links, ref labels, pending and push states, and the virtual
 * working-tree and index rows. Each commit goes through commit(), which fixes author Ann and
 * committer Carl and spaces commit times one minute apart using a counter. build() reopens the
 * repository, loads its refs into a RefStore with every ref shown, and starts from a new CommitNet
 * and CommitStore. It then calls buildLog with a path, an optional text filter and an optional
 * anchor commit. node and ids turn models and commits into CommitIds so they can be compared as
 * lists.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The Log model built for repositories made in a temporary folder. */
class LogGraphBuilderTest {
    /**
     * A context with no focused root and no repositories, shared by every build.
     */
    private static final LogContext CONTEXT = new LogContext() {
        @Override
        public RepositoryRoot getFocusedRoot() {
            return null;
        }

        @Override
        public Collection<RepositoryRoot> getRepositories() {
            return List.of();
        }
    };

    @TempDir
    Path tmp;
    /**
     * Created fresh before each test in tmp, with the initial branch main.
     */
    private Git git;
    /**
     * Incremented before each commit: the first commit is dated 1_700_000_060, the second
     * 1_700_000_120, so commit times never tie.
     */
    private int tick;

    @BeforeEach
    void init() throws Exception {
        git = Git.init().setDirectory(tmp.toFile()).setInitialBranch("main").call();
    }

    private RevCommit commit(String file, String content, String message) throws Exception {
        Files.writeString(tmp.resolve(file), content);
        git.add().addFilepattern(file).call();
        final Instant when = Instant.ofEpochSecond(1_700_000_000L + 60 * ++tick);
        return git.commit().setMessage(message).setAuthor(new PersonIdent("Ann", "ann@example.org", when, ZoneOffset.UTC))
                .setCommitter(new PersonIdent("Carl", "carl@example.org", when, ZoneOffset.UTC)).call();
    }

    /** The entry point: a Log model of the repository's refs, or of a path's history, with an anchor commit. */
    private LogModel build(FilePath path, CommitFilter filter, CommitId anchor) {
        // Every call reopens the repository and reloads its refs, so a second build sees commits,
        // tags and file changes made after the first.
        final GitRepository repo = new GitRepository(tmp.toFile(), new RepositoryLocation(tmp.toFile()), FS.DETECTED);
        final RefStore refs = RefStore.load(repo.getRepository());
        final RefFilter refFilter = RefFilter.all(refs);
        final CommitNet net = new CommitNet();
        final LogGraphBuilder builder = LogGraphBuilder.create(LogRoots.of(refs, refFilter, anchor), LogRepositoryData.of(refs),
                refs, refFilter, new CommitStore(), repo, true, GitRepository.createServices(repo.getRepository()), new CommitNetUpdater(net));
        // A LogRange is passed only for a path log; with an empty path the range is null and the
        // whole history is walked.
        return builder.buildLog(CONTEXT, path, filter, null, path.isEmpty() ? null : new LogRange(null, null, 0), net, null,
                new LogViewState(), new LogViewConfig(new ViewState(), Set.of(), new CheckoutHistory()), WorkTreeStateProvider.of(repo),
                new ProgressReporter() {
                }, NodeVisitor.NONE, new ProgressDialog("Log"), CancelHandle.NONE);
    }

    private LogModel build() {
        // Empty path, no text filter and no anchor: the log of every ref.
        return build(FilePath.of(""), null, null);
    }

    private static CommitNode node(LogModel model, AnyObjectId id) {
        // Returns null when the commit is not in the model.
        return model.getNodes().stream().filter(n -> ObjectIds.toCommitId(id).equals(n.getCommitId())).findFirst().orElse(null);
    }

    private static List<CommitId> ids(List<?> nodes) {
        // Each element is cast to CommitNode, so the list must hold only nodes.
        return nodes.stream().map(n -> ((CommitNode) n).getCommitId()).toList();
    }

    private static List<CommitId> ids(RevCommit... commits) {
        return List.of(commits).stream().map(ObjectIds::toCommitId).toList();
    }

    private static List<String> refs(CommitNode node) {
        // Display names with "*" on the current ref, for example "main*".
        return node.getRefEntries().stream().map(e -> e.getRef().getDisplayName() + (e.isCurrent() ? "*" : "")).toList();
    }

    @Test
    void linearHistoryWithTagThenLocalChanges() throws Exception {
        final RevCommit c1 = commit("a.txt", "1", "first");
        final RevCommit c2 = commit("a.txt", "2", "second\n\nSigned-off-by: Ann <ann@example.org>");
        // An annotated tag object on c2; the model lists it on c2's node as "v1".
        git.tag().setName("v1").setObjectId(c2).setAnnotated(true).setMessage("v1").call();
        final RevCommit c3 = commit("b.txt", "x", "third");

        LogModel model = build();
        // Newest first, following the one-minute commit times: c3, c2, c1.
        assertEquals(ids(c3, c2, c1), ids(model.getNodes()));
        assertEquals(ids(c2), ids(node(model, c3).getParents()));
        assertEquals(List.of(), node(model, c1).getParents());
        assertEquals(List.of("main*"), refs(node(model, c3)));
        assertEquals(List.of("v1"), refs(node(model, c2)));
        final CommitNode second = node(model, c2);
        assertEquals("Carl", second.getCommitterName());
        assertEquals("carl@example.org", second.getCommitterEmail());
        assertEquals("ann@example.org", second.getAuthorEmail());
        assertEquals(1, second.getEntries().size());
        assertTrue(node(model, c3).isDetached());
        assertFalse(second.isDetached());
        assertEquals(LaneState.LOCAL, second.getPendingState());
        assertEquals(PushState.pushable, second.getPushState());

        // An unstaged edit to a.txt and a staged new c.txt produce two virtual rows on top. The
        // working-tree row's parent is the index row, and the index row's parent is c3, which
        // gives 2 + 3 = 5 nodes.
        Files.writeString(tmp.resolve("a.txt"), "changed");
        Files.writeString(tmp.resolve("c.txt"), "new");
        git.add().addFilepattern("c.txt").call();
        model = build();
        final List<CommitNode> nodes = model.getNodes();
        assertEquals(5, nodes.size());
        assertEquals(VirtualCommitType.workingTree, nodes.get(0).getRefObject().type());
        assertEquals(VirtualCommitType.index, nodes.get(1).getRefObject().type());
        assertSame(nodes.get(1), nodes.get(0).getParents().get(0));
        assertEquals(ids(c3), ids(nodes.get(1).getParents()));

        // Of the five nodes only three become list items, and c3 is the selected one.
        final CommitList list = CommitList.create(new ArrayList<Commit>(nodes), null, null);
        assertEquals(3, list.getItems().size());
        assertEquals(ObjectIds.toCommitId(c3), list.getSelected().getCommitId());
        assertTrue(list.getSelected().isOnlyChildOf(list.getItems().get(1)));
        assertTrue(list.getSelected().isPending());
    }

    @Test
    void mergeOfTwoBranches() throws Exception {
        final RevCommit a = commit("a.txt", "1", "a");
        // Shape: a, then b on feature, then c on main, then a merge m of b made with NO_FF so that
        // a real merge commit is created.
        git.checkout().setCreateBranch(true).setName("feature").call();
        final RevCommit b = commit("f.txt", "f", "b");
        git.checkout().setName("main").call();
        final RevCommit c = commit("m.txt", "m", "c");
        git.merge().include(b).setFastForward(MergeCommand.FastForwardMode.NO_FF).setMessage("m").call();
        // The merge commit is read back as the newest entry of git log.
        final RevCommit m = git.log().setMaxCount(1).call().iterator().next();

        final LogModel model = build();
        // Four nodes, m first and a last at index 3.
        assertEquals(ObjectIds.toCommitId(m), model.getNodes().get(0).getCommitId());
        assertEquals(ObjectIds.toCommitId(a), model.getNodes().get(3).getCommitId());
        // First parent c from main, then the merged b.
        assertEquals(ids(c, b), ids(node(model, m).getParents()));
        assertEquals(List.of("feature"), refs(node(model, b)));
        assertEquals(LaneState.LOCAL_MERGED, node(model, m).getPendingState());
        assertEquals(LaneState.LOCAL_MERGED, node(model, a).getPendingState());
        assertEquals(LaneState.OFF_LINE, node(model, b).getPendingState());
    }

    @Test
    void upstreamTrackingAndPushState() throws Exception {
        final RevCommit a = commit("a.txt", "1", "a");
        commit("a.txt", "2", "b");
        final RevCommit c = commit("a.txt", "3", "c");
        // origin/main is written directly as a ref at a. The config then makes main track it,
        // without any real remote.
        final RefUpdate update = git.getRepository().updateRef("refs/remotes/origin/main");
        update.setNewObjectId(a);
        update.update();
        final StoredConfig config = git.getRepository().getConfig();
        config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
        config.setString("branch", "main", "remote", "origin");
        config.setString("branch", "main", "merge", "refs/heads/main");
        config.save();

        final LogModel model = build();
        final RefEntry main = node(model, c).getRefEntries().get(0);
        // main at c is 2 ahead of origin/main at a (commits b and c); behind comes back as null
        // rather than 0.
        assertEquals(2, main.ahead());
        assertNull(main.behind());
        final RefEntry remote = node(model, a).getRefEntries().get(0);
        assertEquals("origin/main", remote.getRef().getDisplayName());
        assertTrue(remote.isPeer());
        assertEquals(PushState.pushed, node(model, a).getPushState());
        assertEquals(PushState.pushable, node(model, c).getPushState());
        assertEquals(LaneState.LOCAL, node(model, c).getPendingState());
        assertEquals(LaneState.UPSTREAM, node(model, a).getPendingState());
    }

    @Test
    void detachedHeadAndAnchorCommit() throws Exception {
        final RevCommit a = commit("a.txt", "1", "a");
        final RevCommit b = commit("a.txt", "2", "b");
        // a and b are on main. d is committed on a detached HEAD at a, then left behind by
        // checking out main, and HEAD is then detached at a again. No ref points at d.
        git.checkout().setName(a.name()).call();
        final RevCommit d = commit("d.txt", "d", "detached");
        git.checkout().setName("main").call();
        git.checkout().setName(a.name()).call();

        LogModel model = build();
        // d is missing because no ref reaches it, and the detached HEAD at a is labelled "HEAD*".
        assertEquals(ids(b, a), ids(model.getNodes()));
        assertEquals(List.of("HEAD*"), refs(node(model, a)));
        assertEquals(List.of("main"), refs(node(model, b)));
        assertTrue(node(model, a).isDetached());
        assertFalse(node(model, b).isDetached());

        // The anchor adds d as an extra starting point, so it appears first: d, b, a.
        model = build(FilePath.of(""), null, ObjectIds.toCommitId(d));
        assertEquals(ids(d, b, a), ids(model.getNodes()));
    }

    @Test
    void pathAndTextFilteredLogs() throws Exception {
        final RevCommit c1 = commit("a.txt", "1", "fix a");
        commit("b.txt", "1", "other");
        final RevCommit c3 = commit("a.txt", "2", "fix again");
        commit("b.txt", "2", "more");

        // Only c1 and c3 touch a.txt, and c3's parent link skips the commit between them.
        LogModel model = build(FilePath.of("a.txt"), null, null);
        assertEquals(ids(c3, c1), ids(model.getNodes()));
        assertEquals(ids(c1), ids(node(model, c3).getParents()));
        assertEquals(List.of(), node(model, c3).getChildren());

        // "FIX" matches "fix a" and "fix again" regardless of case. c3 gets no direct parents, and
        // c1 appears among its derived nodes.
        model = build(FilePath.of(""), new CommitFilter("FIX"), null);
        assertEquals(ids(c3, c1), ids(model.getNodes()));
        assertEquals(List.of(), node(model, c3).getParents());
        assertEquals(ids(c1), ids(node(model, c3).getDerived()));
    }

    @Test
    void conflictingMergeJoinsIndexRowToBothHeads() throws Exception {
        // Both branches rewrite a.txt from "1", so the merge on main stops with conflicts instead
        // of committing.
        commit("a.txt", "1", "a");
        git.checkout().setCreateBranch(true).setName("feature").call();
        final RevCommit b = commit("a.txt", "feature", "b");
        git.checkout().setName("main").call();
        final RevCommit c = commit("a.txt", "main", "c");
        // JGit reports the conflict in the returned MergeResult rather than throwing, which leaves
        // the repository mid-merge.
        git.merge().include(b).call();

        final LogModel model = build();
        final CommitNode index = model.getNodes().stream().filter(n -> n.getRefObject() != null
                && n.getRefObject().type() == VirtualCommitType.index).findFirst().orElseThrow();
        assertEquals(VirtualCommitStatus.CONFLICTING, index.getRefObject().status());
        // The conflicting index row has both heads as parents: c from main first, then b.
        assertEquals(ids(c, b), ids(index.getParents()));
    }
}
