/*
 * Starts a hosting server as a separate Java process on a free port and builds a one-commit
 * repository whose origin names acme/widgets. It then runs the create-pull-request and initialize
 * actions of GitHubPullRequestAction against that server. The lines the actions print are
 * collected in order and compared. Creation reports pull request number 1 with its URL, and the
 * second action lists it with the commit's first line as title and its source and target branches.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** A pull request created and listed back through GitHubPullRequestAction, at the stand-in in stubs/hosting-server. */
class GitHubPullRequestActionTest {
    @TempDir
    Path tmp;

    @Test
    void createsAndListsAPullRequest() throws Exception {
        final int port;
        // Binding port 0 and closing the socket picks a free port for the server; another process
        // could still take it before the server binds.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "stubs/hosting-server/HostingServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        try {
            // Reading the first output line blocks until the server says it is listening, so no
            // request is sent before it can answer.
            assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().contains("listening"));
            final File dir = tmp.toFile();
            final RevCommit commit;
            try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
                final StoredConfig config = git.getRepository().getConfig();
                config.setString("user", null, "name", "Ann");
                config.setString("user", null, "email", "ann@example.org");
                config.setString("init", null, "defaultBranch", "main");
                // The origin URL, in SSH form, supplies the owner and repository names that appear
                // in the pull request URL.
                config.setString("remote", "origin", "url", "git@example.org:acme/widgets.git");
                config.save();
                commit = git.commit().setMessage("Add the widget\n\nMore.").call();
            }
            final List<String> lines = new ArrayList<>();
            // Any error the action reports goes to fail, so it ends the test.
            final GitHubPullRequestAction action = new GitHubPullRequestAction(new ClientConfig("http://127.0.0.1:" + port, dir), e -> fail(e));
            for (String name : List.of(PullRequestActionNames.getCreatePullRequestName(), PullRequestActionNames.getInitializeName())) {
                action.runAction(new ClientEnvironmentFactory() { }, new ReviewRequest(name, RefSpec.branch("feature"), ObjectIds.toCommitId(commit)),
                                 new ReviewSettings("origin"), lines::add, new CommandMonitor() { });
            }
            assertEquals(List.of("Created pull request #1: http://127.0.0.1:" + port + "/acme/widgets/pull/1",
                                 "#1 Add the widget (feature → main)"), lines);
        }
        finally {
            // The server process is destroyed even when an assertion above fails.
            server.destroy();
        }
    }
}
