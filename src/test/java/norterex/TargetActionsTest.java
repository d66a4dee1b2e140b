/*
 * Builds a repository with one commit and a topic branch, plus a bare remote, and runs
 * ActionFactory's three kinds of action on it. A direct action checks out topic, a constant "tag"
 * action tags v1, and a qualified "push" action pushes topic to the remote. The test then checks
 * the results in both repositories. Last, a constant "branch -d" on the branch now checked out
 * must fail, with git's message passed to the error handler.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** ActionFactory's direct, constant and qualified actions, applied by git to a repository made here. */
class TargetActionsTest {
    @TempDir
    Path tmp;

    @Test
    void eachActionAppliesToItsTarget() throws Exception {
        final File dir = tmp.resolve("repo").toFile();
        final File remote = tmp.resolve("remote.git").toFile();
        // The bare repository is the target of the qualified push.
        Git.init().setDirectory(remote).setBare(true).call().close();
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            // A first commit with no files, so that topic has a commit to point at.
            git.commit().setMessage("first").setAuthor("Ann", "ann@example.org").setCommitter("Ann", "ann@example.org").call();
            git.branchCreate().setName("topic").call();
        }
        final List<Throwable> errors = new ArrayList<>();
        // The callback fails the test if it is ever called.
        final ActionProvider actions = new ActionFactory(new TargetRegistry(new TargetHost(dir)), (name, commit, ref) -> fail(name));
        final DisplayText text = new DisplayText("");
        final RepositoryPanel panel = parent -> null;
        final Workflow workflow = () -> { };

        actions.createDirectActionFor(new RepositoryTarget("topic"), text, panel, workflow, errors::add).run(errors::add);
        // A constant action on a plain target: made as a qualified one before, it failed to cast.
        actions.createConstantActionFor(new RepositoryTarget("v1"), "tag", text, panel, workflow, errors::add).run(errors::add);
        actions.createQualifiedActionFor(new QualifiedTarget(remote.getPath(), "topic"), "push", text, panel, workflow, errors::add)
            .run(errors::add);
        // None of the three actions may report an error.
        assertEquals(List.of(), errors);
        try (Git git = Git.open(dir); Git pushed = Git.open(remote)) {
            assertEquals("topic", git.getRepository().getBranch());
            assertNotNull(git.getRepository().exactRef("refs/tags/v1"));
            // The remote's topic must point at the same commit as the local topic.
            assertEquals(git.getRepository().resolve("topic"), pushed.getRepository().resolve("refs/heads/topic"));
        }

        // git's refusal reaches the error handler in git's words.
        actions.createConstantActionFor(new RepositoryTarget("topic"), "branch -d", text, panel, workflow, errors::add).run(errors::add);
        // errors was empty before, so the first entry is the branch -d failure; git refuses to
        // delete the branch that is checked out.
        assertTrue(errors.get(0).getMessage().contains("Cannot delete branch 'topic'"), errors.get(0).getMessage());
    }
}
