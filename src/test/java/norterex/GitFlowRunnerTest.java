/*
 * Exercises the Git-Flow name helpers and a full Git-Flow cycle on a freshly initialised
 * repository. nameHelpers checks how branch names map to relative names and tags, under the
 * default prefixes and under custom ones. featureReleaseAndHotfix creates the repository with JGit
 * and initialises Git-Flow through a GitFlowRunner. It then starts and finishes two features, a
 * release and a hotfix, checking branches, tags, config records and which commits each branch
 * contains. The helpers write commits through the runner's git command and inspect history through
 * JGit.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevWalk;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Git-Flow on a repository made in a temporary folder, run with the git on the PATH. */
class GitFlowRunnerTest {
    /**
     * Progress messages are discarded; the shared invoker and fast-forward divergence policy go to
     * every start and finish call.
     */
    private static final ProgressOutput OUT = message -> { };
    private static final Invoker I = Invoker.DEFAULT;
    private static final DivergencePolicy P = DivergencePolicy.FAST_FORWARD;

    @TempDir
    Path tmp;

    @Test
    void nameHelpers() {
        final GitFlowConfig c = GitFlowConfig.DEFAULT;
        assertEquals("login", GitFlowOperations.relativeName(RefSpec.branch("feature/login"), c));
        assertEquals("master", GitFlowOperations.relativeName(RefSpec.branch("master"), c));
        assertEquals(RefSpec.tag("1.0.1"), GitFlowOperations.hotfixTag(RefSpec.branch("hotfix/1.0.1"), c));
        // A branch outside the hotfix prefix yields no tag at all.
        assertNull(GitFlowOperations.hotfixTag(RefSpec.branch("feature/x"), c));
        // Custom prefixes with a tag prefix of v, so release branch r/1.2 is tagged v1.2.
        final GitFlowConfig v = new GitFlowConfig(c.getMasterBranch(), c.getDevelopBranch(), "f/", "r/", "h/", "s/", "v", c.getDefaultRemote());
        assertEquals(RefSpec.tag("v1.2"), GitFlowOperations.releaseTag(RefSpec.branch("r/1.2"), v));
    }

    @Test
    void featureReleaseAndHotfix() throws Exception {
        final File dir = tmp.resolve("repo").toFile();
        // Setting a user name and e-mail in the repository config lets the command-line commits
        // below succeed without any other identity.
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("master").call()) {
            final StoredConfig config = git.getRepository().getConfig();
            config.setString("user", null, "name", "Tester");
            config.setString("user", null, "email", "tester@example.org");
            config.save();
        }
        try (ClientEnvironment env = new ClientEnvironment(dir, null)) {
            final GitRepository repo = env.getGitRepository();
            final GitFlowContext context = new GitFlowContext(repo);
            commit(context, "a.txt");
            // Before initialisation there is no Git-Flow config to load; the runner's initialize
            // action writes the defaults that the next assertion reads back.
            assertNull(GitFlowConfig.load(repo));
            new GitFlowRunner(GitFlowConfig.DEFAULT, context, (ops, out) -> ops.initialize(out)).execute(OUT);
            assertEquals(GitFlowConfig.DEFAULT, GitFlowConfig.load(repo));
            // This runner has no action and is used only for its start, finish and naming methods.
            final GitFlowRunner ops = new GitFlowRunner(GitFlowConfig.load(repo), context, null);
            assertNotNull(repo.findCommitId(RefSpec.branch("develop")));

            // Features: merged (or rebased) into develop, then deleted with their base record.
            for (IntegrationMethod method : new IntegrationMethod[]{IntegrationMethod.MERGE, IntegrationMethod.REBASE}) {
                // Both passes expect Feature-1, because the branch from the first pass no longer
                // exists when the second asks for a new name.
                final RefSpec feature = ops.startFeature(ops.newFeatureName(), null, P, I, OUT);
                assertEquals(RefSpec.branch("feature/Feature-1"), feature);
                assertEquals(feature, repo.getCurrentBranch());
                // Starting a feature records its base branch in the gitflow config section under
                // the branch's key; finishing removes that record, as the null check further down
                // shows.
                assertEquals("develop", repo.getConfig().getString("gitflow", "branch.feature/Feature-1", "base"));
                final CommitId work = commit(context, method + ".txt");
                ops.finishFeature(feature, null, method, false, false, P, I, OUT);
                assertEquals(RefSpec.branch("develop"), repo.getCurrentBranch());
                assertTrue(contains(repo, "develop", work));
                assertNull(repo.findCommitId(feature));
                assertNull(repo.getConfig().getString("gitflow", "branch.feature/Feature-1", "base"));
            }

            // A release: merged into master, tagged there, merged back into develop, deleted.
            final RefSpec release = ops.startRelease("1.0", null, false, P, I, OUT);
            final CommitId bump = commit(context, "version.txt");
            // The tag must point at master's tip, and the version-bump commit must reach both
            // master and develop.
            ops.finishRelease(release, false, false, null, false, true, false, "Release 1.0", P, new FinishOptions(false), I, OUT);
            assertEquals(repo.findCommitId(RefSpec.branch("master")), repo.findCommitId(RefSpec.tag("1.0")));
            assertTrue(contains(repo, "master", bump));
            assertTrue(contains(repo, "develop", bump));
            assertNull(repo.findCommitId(release));
            // With 1.0 tagged, the next suggested release name is 1.1, and the next hotfix name is
            // 1.0.1.
            assertEquals("1.1", ops.newReleaseName());

            // A hotfix from master: tagged with its version, merged into master and develop.
            assertEquals("1.0.1", ops.newHotfixName());
            // Called with true here, startSupport yields a branch under the hotfix/ prefix named
            // after the version.
            final RefSpec hotfix = ops.startSupport("1.0.1", null, true, P, I, OUT);
            assertEquals(RefSpec.branch("hotfix/1.0.1"), hotfix);
            final CommitId fix = commit(context, "fix.txt");
            ops.finishSupport(hotfix, false, false, null, false, true, null, P, new FinishOptions(false), I, OUT);
            assertEquals(repo.findCommitId(RefSpec.branch("master")), repo.findCommitId(RefSpec.tag("1.0.1")));
            assertTrue(contains(repo, "develop", fix));
            assertNull(repo.findCommitId(hotfix));
        }
    }

    private static CommitId commit(GitFlowContext context, String name) throws Exception {
        // Writes the file's own name as its content into the work tree, then adds and commits it
        // with command-line git and returns the new HEAD commit.
        Files.writeString(new File(context.getRepository().getJGitRepository().getWorkTree(), name).toPath(), name);
        context.git(OUT, "add", name);
        context.git(OUT, "commit", "-m", name);
        return commitOf(context.getRepository(), "HEAD");
    }

    private static CommitId commitOf(GitRepository repo, String revision) throws Exception {
        return ObjectIds.toCommitId(repo.getJGitRepository().resolve(revision));
    }

    /**
     * True when the commit is the branch tip or one of its ancestors, as decided by JGit's
     * RevWalk.isMergedInto.
     */
    private static boolean contains(GitRepository repo, String branch, CommitId commit) throws Exception {
        try (RevWalk walk = new RevWalk(repo.getJGitRepository())) {
            return walk.isMergedInto(walk.parseCommit(commit.objectId()), walk.parseCommit(commitOf(repo, branch).objectId()));
        }
    }
}
