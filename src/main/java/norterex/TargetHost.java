package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Applies the repository actions to their targets: git runs them in the repository's working tree. */
public final class TargetHost {
    private final File directory;

    public TargetHost(File directory) {
        this.directory = directory;
    }

    /** git, the label's words and the target: "merge topic", "branch -d topic", "fetch origin". */
    public void applyLabeled(RepositoryTarget target, String label) {
        git(label, target.getName());
    }

    /** Checks out the target; a remote's branch name gives a local branch tracking it (git's guess). */
    public void applyDirect(RepositoryTarget target) {
        git("checkout", target.getName());
    }

    /** git, the name's words, the remote and its branch or tag: "push origin topic". */
    public void applyQualified(String container, String identifier, String name) {
        git(name, container, identifier);
    }

    private void git(String words, String... args) {
        final List<String> command = new ArrayList<>(List.of(words.split(" ")));
        command.addAll(List.of(args));
        try (ClientEnvironment env = new ClientEnvironment(directory, null)) {
            new GitFlowContext(env.getGitRepository()).git(LogChannels.get("norterex.actions")::info, command.toArray(String[]::new));
        }
        catch (RepositoryException e) {
            // The hint holds git's own words, which the window shows only in the message.
            throw new RepositoryException(e.getMessage() + "\n" + e.getHint(), e);
        }
    }
}
