/*
 * Builds real git repositories in a JUnit temporary folder with JGit, and with the git command
 * line for worktrees, submodules and checkouts, then opens each one the way a window does and
 * checks the RepositoryRoot snapshot. The snapshot covers branch type, repository state, current
 * branch and head, status files, merge heads and submodule status. The helpers init, commit, write
 * and runGit build the repositories, and open and changes read them back. Each test closes its Git
 * handle before opening, so the snapshot reads only what is on disk. The last two tests check the
 * file watcher and the forwarding of updates as RepositoryEvents.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Repository detection and RepositoryRoot snapshots of repositories made in a temporary folder. */
class RepositoryRootTest {
    /**
     * Author and committer given to every commit made through the commit helper and to the
     * submodule commit.
     */
    private static final PersonIdent TESTER = new PersonIdent("Tester", "tester@example.org");

    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so the repositories
     * never leak between tests.
     */
    @TempDir
    Path tmp;

    @Test
    void detectsFromSubfolderAndRefusesPlainFolder() throws Exception {
        final File dir = tmp.resolve("repo").toFile();
        // The handle is closed before the detector looks, so only the files on disk are examined.
        try (Git git = init(dir)) {
            commit(git, "a.txt", "a");
        }
        final File sub = new File(dir, "x/y");
        assertTrue(sub.mkdirs());
        // The search walks up from x/y to the work tree top; both sides are normalized so that
        // path spelling does not matter.
        assertEquals(FileUtils.normalize(dir), GitRepository.findWorkTreeRoot(sub, FS.DETECTED));
        final GitRepositoryDetector detector = new GitRepositoryDetector();
        assertTrue(detector.isRepository(dir));
        assertTrue(detector.isRepositoryRoot(dir));
        // Only the top of the work tree counts as a root; a folder inside it does not.
        assertFalse(detector.isRepositoryRoot(sub));
        // Present because init creates the repository with main as its first branch.
        assertTrue(detector.getRefs(dir).contains("refs/heads/main"));

        final File plain = tmp.resolve("plain").toFile();
        assertTrue(plain.mkdirs());
        // The plain folder lies under the temporary folder, so the search must find no repository
        // above it either.
        assertNull(GitRepository.findWorkTreeRoot(plain, FS.DETECTED));
        assertFalse(detector.isRepository(plain));
        assertEquals(Set.of(), detector.getRefs(plain));
        // Opening a non-repository gives an INVALID snapshot rather than an exception.
        assertEquals(RootType.INVALID, open(plain).getBranchType());
    }

    @Test
    void opensCleanRepository() throws Exception {
        final File dir = tmp.resolve("clean").toFile();
        final RevCommit head;
        try (Git git = init(dir)) {
            head = commit(git, "a.txt", "a");
            final StoredConfig config = git.getRepository().getConfig();
            // The value is not a boolean, so the read below must fall back to the default it is
            // given.
            config.setString("core", null, "flag", "no-boolean");
            config.save();
            // An unreadable value gives the caller's default.
            assertTrue(GitRepository.getBooleanConfig(git.getRepository(), "core", "flag", true));
        }
        final RepositoryRoot root = open(dir);
        assertEquals(RootType.NORMAL, root.getBranchType());
        assertEquals(RepositoryState.NONE, root.getRepoType());
        assertEquals("refs/heads/main", root.getCurrentBranch().getName());
        assertEquals(root.getCurrentBranch(), root.getHeadBranch());
        // The JGit commit is converted to the application's id type so the two can be compared.
        assertEquals(ObjectIds.toCommitId(head), root.getHeadId());
        assertEquals(List.of(), root.getStatusFiles().getFiles());
        // The root name is the last name of the directory that was opened.
        assertEquals("clean", root.getRootName());
    }

    @Test
    void opensChangedRepository() throws Exception {
        final File dir = tmp.resolve("changed").toFile();
        try (Git git = init(dir)) {
            commit(git, "a.txt", "a");
            commit(git, "gone.txt", "gone");
            // Each change below yields one kind: a.txt is edited but not staged, new.txt is staged
            // as added, gone.txt is staged for removal and loose.txt is never added.
            write(dir, "a.txt", "changed");
            write(dir, "new.txt", "new");
            git.add().addFilepattern("new.txt").call();
            git.rm().addFilepattern("gone.txt").call();
            write(dir, "loose.txt", "untracked");
        }
        assertEquals(Map.of("a.txt", StatusFiles.Kind.MODIFIED, "new.txt", StatusFiles.Kind.ADDED,
                            "gone.txt", StatusFiles.Kind.REMOVED, "loose.txt", StatusFiles.Kind.UNTRACKED),
                     changes(open(dir)));
    }

    @Test
    void tellsBareFromClonedRepository() throws Exception {
        final File origin = tmp.resolve("origin").toFile();
        try (Git git = init(origin)) {
            commit(git, "a.txt", "a");
        }
        final File bare = tmp.resolve("bare.git").toFile();
        final File clone = tmp.resolve("clone").toFile();
        // The bare and normal clones both copy the origin through its file URI.
        Git.cloneRepository().setURI(origin.toURI().toString()).setDirectory(bare).setBare(true).call().close();
        Git.cloneRepository().setURI(origin.toURI().toString()).setDirectory(clone).call().close();
        assertTrue(open(bare).isBare());
        try (ClientEnvironment env = new ClientEnvironment(bare, null)) {
            // For a bare repository the common dir is the repository folder itself.
            assertEquals(bare.getCanonicalFile(), env.getGitRepository().getCommonDir().getCanonicalFile());
        }
        assertFalse(open(clone).isBare());    // its main follows origin/main
    }

    @Test
    void opensMergingRepository() throws Exception {
        final File dir = tmp.resolve("merging").toFile();
        final RevCommit theirs;
        try (Git git = init(dir)) {
            final RevCommit base = commit(git, "a.txt", "base");
            // Branch other starts at base; main then gets "ours" and other gets "theirs", so the
            // merge below conflicts on a.txt and git is left in its merging state.
            git.branchCreate().setName("other").setStartPoint(base).call();
            commit(git, "a.txt", "ours");
            git.checkout().setName("other").call();
            theirs = commit(git, "a.txt", "theirs");
            git.checkout().setName("main").call();
            assertEquals(MergeResult.MergeStatus.CONFLICTING, git.merge().include(theirs).call().getMergeStatus());
        }
        final RepositoryRoot root = open(dir);
        assertEquals(RepositoryState.MERGING, root.getRepoType());
        assertEquals("refs/heads/main", root.getCurrentBranch().getName());
        // The merging commit from the other branch must appear among the merge heads.
        assertTrue(root.getMergeHeads().getHeads().contains(ObjectIds.toCommitId(theirs)));
        assertNotNull(root.getMergeHeads().getMergeMessage());
        assertEquals(Map.of("a.txt", StatusFiles.Kind.CONFLICTING), changes(root));
    }

    @Test
    void opensDetachedRepository() throws Exception {
        final File dir = tmp.resolve("detached").toFile();
        try (Git git = init(dir)) {
            final RevCommit first = commit(git, "a.txt", "a");
            commit(git, "a.txt", "b");
            // Checking out a commit id rather than a branch name detaches HEAD.
            git.checkout().setName(first.name()).call();
        }
        final RepositoryRoot root = open(dir);
        assertEquals(RootType.DETACHED, root.getBranchType());
        assertEquals(RepositoryState.NONE, root.getRepoType());
        assertNull(root.getCurrentBranch());
        assertEquals(List.of(), root.getStatusFiles().getFiles());   // a detached root carries no status
    }

    @Test
    void opensAndWatchesLinkedWorktreeWithPendingSvnCherryPick() throws Exception {
        final File dir = tmp.resolve("main").toFile();
        final File worktree = tmp.resolve("wt").toFile();
        try (Git git = init(dir)) {
            commit(git, "a.txt", "a");
        }
        // Uses the git command line, so git must be on the PATH; runGit fails the test on a
        // nonzero exit.
        runGit(dir, "worktree", "add", "-b", "feature", worktree.getPath());
        // The change is made only in the linked worktree; the check on dir below expects the main
        // work tree to stay clean.
        write(worktree, "a.txt", "changed in the worktree");

        assertEquals(FileUtils.normalize(worktree), GitRepository.findWorkTreeRoot(worktree, FS.DETECTED));
        RepositoryRoot root = open(worktree);
        assertEquals(RootType.NORMAL, root.getBranchType());
        assertEquals("refs/heads/feature", root.getCurrentBranch().getName());
        assertEquals(Map.of("a.txt", StatusFiles.Kind.MODIFIED), changes(root));
        assertEquals(Map.of(), changes(open(dir)));

        // git keeps a linked worktree's admin directory under the main .git/worktrees, named after
        // the worktree folder.
        final File adminDir = GitRepository.getAdminDirFor(worktree);
        assertEquals("wt", adminDir.getName());
        try (ClientEnvironment env = new ClientEnvironment(worktree, null)) {
            // A linked worktree shares the main repository's .git as its common dir.
            assertEquals(new File(dir, ".git").getCanonicalFile(), env.getGitRepository().getCommonDir().getCanonicalFile());
        }
        // The marker file sits in the worktree's own admin directory, so only the worktree reports
        // CHERRY_PICKING and the main repository stays NONE.
        Files.writeString(adminDir.toPath().resolve("NORTEREX_PENDING_SVN_CHERRY_PICK"), "revisions: 12,15\n");
        root = open(worktree);
        assertEquals(RepositoryState.CHERRY_PICKING, root.getRepoType());
        assertEquals(RepositoryState.NONE, open(dir).getRepoType());

        // The file watcher looks in the worktree's own admin directory: a checkout made in a shell reaches its windows.
        final RepositoryRegistry registry = new RepositoryRegistry(new SettingsData());
        registry.add(worktree);
        // A thread-safe list, because the watcher reports changes from its own thread while the
        // test thread reads the list.
        final List<File> changed = new CopyOnWriteArrayList<>();
        FileWatcherStarter.start(registry, new WindowManager() {
            public void toFront() {
            }

            public void repositoryChanged(File changedRoot) {
                changed.add(changedRoot);
            }
        });
        // Checkouts until one comes after the watcher's first look (two seconds after the start).
        for (int i = 0; i < 20 && changed.isEmpty(); i++) {
            // Even rounds detach and odd rounds return to feature, so HEAD changes on every round;
            // twenty rounds of 500 ms give the watcher about ten seconds.
            runGit(worktree, "checkout", "-q", i % 2 == 0 ? "--detach" : "feature");
            Thread.sleep(500);
        }
        // The first report must name the worktree itself, not the main repository.
        assertEquals(worktree, changed.get(0));
    }

    @Test
    void reportsSubmoduleStatus() throws Exception {
        final File module = tmp.resolve("module").toFile();
        final File dir = tmp.resolve("super").toFile();
        try (Git git = init(module)) {
            commit(git, "m.txt", "m");
        }
        try (Git git = init(dir)) {
            commit(git, "a.txt", "a");
            // git refuses the file transport for submodules unless protocol.file.allow permits it,
            // and the module is cloned from a local path.
            runGit(dir, "-c", "protocol.file.allow=always", "submodule", "add", module.getPath(), "libs/mod");
            // Commits the .gitmodules file and the submodule entry that submodule add has staged.
            git.commit().setAuthor(TESTER).setCommitter(TESTER).setMessage("module").call();
        }
        try (ClientEnvironment env = new ClientEnvironment(dir, null)) {
            // After submodule add the repository keeps the module's git data under its modules
            // directory.
            assertTrue(env.getGitRepository().hasModulesDir());
        }
        WorkingTreeStatus status = open(dir).getSubmoduleInfo().getStatus();
        final RepoPath mod = RepoPath.parse("libs/mod");
        assertEquals(Set.of(mod), status.getPaths());
        // The status of a path is a pair: the change to the tree and the state of the module
        // directory.
        assertEquals(new Pair<>(TreeChange.UNCHANGED, ModuleDirState.OK), status.getStatus(mod));
        // The paths form a tree: ROOT holds libs and libs holds libs/mod.
        assertEquals(Set.of(mod), status.getChildren(RepoPath.parse("libs")));
        assertEquals(Set.of(RepoPath.parse("libs")), status.getChildren(RepoPath.ROOT));

        // A commit inside the submodule moves its HEAD away from the commit the superproject
        // records, which the status must report as SWITCHED.
        try (Git git = Git.open(new File(dir, "libs/mod"))) {
            commit(git, "m.txt", "moved on");
        }
        status = open(dir).getSubmoduleInfo().getStatus();
        assertEquals(ModuleDirState.SWITCHED, status.getStatus(mod).getSecond());
    }

    @Test
    void forwardsUpdatesAsRepositoryEvents() {
        // An empty anonymous Repository is enough, because only its identity is compared below.
        final Repository repository = new Repository() {
        };
        final ListenerSupport support = new ListenerSupport();
        // The listener is not kept; the test expects the constructor to hook it into support.
        new RepositoryListener(repository, support);
        final List<Repository> fired = new ArrayList<>();
        // Registers a listener with RepositoryEvents itself, not with one repository, so it hears
        // every owner.
        RepositoryEvents.addListener((owner, update) -> fired.add(owner));
        support.post(new UpdateEvent(tmp.toFile()));
        // The posted update must arrive exactly once, carrying the repository the listener was
        // made for.
        assertEquals(List.of(repository), fired);
    }

    private static Git init(File dir) throws Exception {
        // Fixing the first branch as main lets the tests name refs/heads/main whatever git's
        // default branch is.
        return Git.init().setDirectory(dir).setInitialBranch("main").call();
    }

    private static RevCommit commit(Git git, String file, String content) throws Exception {
        // The file is written into the work tree, staged and committed with its name as the
        // message.
        write(git.getRepository().getWorkTree(), file, content);
        git.add().addFilepattern(file).call();
        return git.commit().setAuthor(TESTER).setCommitter(TESTER).setMessage(file).call();
    }

    private static void write(File dir, String file, String content) throws IOException {
        Files.writeString(dir.toPath().resolve(file), content);
    }

    private static void runGit(File dir, String... args) throws Exception {
        final List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        // stderr is merged into stdout so that a failing command's whole output becomes the
        // assertion message.
        final Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a full pipe cannot block the process.
        final String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
    }

    /** The way a window opens a directory it was given. */
    private static RepositoryRoot open(File dir) {
        // The environment is closed once open returns, so the snapshot must not need it
        // afterwards.
        try (ClientEnvironment env = new ClientEnvironment(dir, null)) {
            return RepositoryRoot.open(dir, env.getGitRepository(), env.getStatusFilter(), null);
        }
    }

    /**
     * toMap throws on a duplicate path, so each file must appear only once in the status.
     */
    private static Map<String, StatusFiles.Kind> changes(RepositoryRoot root) {
        return root.getStatusFiles().getFiles().stream()
                   .collect(Collectors.toMap(StatusFiles.Entry::path, StatusFiles.Entry::kind));
    }
}
