/*
 * Reads and writes the git-flow settings in a repository's stored config and uses them to answer
 * two questions: whether a ref is a flow work branch, and whether the current branch is the flow
 * master. load returns null unless both branch keys exist, and fills each missing prefix from
 * DEFAULT. save writes every field back and saves the config at once, so a half-written set-up is
 * not left in memory only.
 */
package norterex;

import java.io.IOException;
import java.util.stream.Stream;

import lombok.Value;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The git-flow set-up, in the repository config as git-flow keeps it (gitflow.branch.*, gitflow.prefix.*, gitflow.origin). */
@Value
public class GitFlowConfig {
    /** The usual names, offered when git-flow is initialized. */
    public static final GitFlowConfig DEFAULT = new GitFlowConfig(RefSpec.branch("master"), RefSpec.branch("develop"),
        "feature/", "release/", "hotfix/", "support/", "", new Remote("origin"));

    /**
     * The branches are stored by short name, so save writes for example master rather than the
     * full ref name.
     */
    @NotNull RefSpec masterBranch;
    @NotNull RefSpec developBranch;
    @NotNull String featurePrefix;
    @NotNull String releasePrefix;
    @NotNull String hotfixPrefix;
    @NotNull String supportPrefix;
    /**
     * Empty by default, so version tags get no prefix unless one is configured.
     */
    @NotNull String versionTagPrefix;
    @NotNull Remote defaultRemote;

    /** Null until git-flow has been initialized in the repository. */
    @Nullable
    public static GitFlowConfig load(@NotNull GitRepository repository) {
        final StoredConfig config = repository.getConfig();
        final String master = config.getString("gitflow", "branch", "master");
        final String develop = config.getString("gitflow", "branch", "develop");
        // Both keys must be present; a repository with only one of them counts as not initialized.
        if (master == null || develop == null) {
            return null;
        }
        // The remote key sits in the gitflow section without a subsection; when it is absent,
        // origin is used.
        final String remote = config.getString("gitflow", null, "origin");
        return new GitFlowConfig(RefSpec.branch(master), RefSpec.branch(develop), prefix(config, "feature", DEFAULT.featurePrefix),
            prefix(config, "release", DEFAULT.releasePrefix), prefix(config, "hotfix", DEFAULT.hotfixPrefix),
            prefix(config, "support", DEFAULT.supportPrefix), prefix(config, "versiontag", ""), new Remote(remote != null ? remote : "origin"));
    }

    /**
     * Only a missing key takes the fallback; a prefix explicitly set to an empty string stays
     * empty.
     */
    private static String prefix(StoredConfig config, String name, String fallback) {
        final String value = config.getString("gitflow", "prefix", name);
        return value != null ? value : fallback;
    }

    public static void save(@NotNull GitRepository repository, @NotNull GitFlowConfig flow) {
        final StoredConfig config = repository.getConfig();
        config.setString("gitflow", "branch", "master", flow.masterBranch.getShortName());
        config.setString("gitflow", "branch", "develop", flow.developBranch.getShortName());
        config.setString("gitflow", "prefix", "feature", flow.featurePrefix);
        config.setString("gitflow", "prefix", "release", flow.releasePrefix);
        config.setString("gitflow", "prefix", "hotfix", flow.hotfixPrefix);
        config.setString("gitflow", "prefix", "support", flow.supportPrefix);
        config.setString("gitflow", "prefix", "versiontag", flow.versionTagPrefix);
        config.setString("gitflow", null, "origin", flow.defaultRemote.getName());
        // Writes the file immediately; an I/O failure comes back unchecked as a
        // RepositoryException.
        try {
            config.save();
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /** A local or remote branch named with a feature, release, hotfix or support prefix. */
    public static boolean isGitFlowBranch(@NotNull RefSpec ref, @NotNull GitFlowConfig config) {
        // With the prefix feature/, the branch feature/login matches and a tag never does; an
        // empty prefix matches every branch, because startsWith("") is true.
        return (ref.isLocalBranch() || ref.isRemoteBranch(false))
               && Stream.of(config.featurePrefix, config.releasePrefix, config.hotfixPrefix, config.supportPrefix)
                        .anyMatch(ref.getShortName()::startsWith);
    }

    /** Whether Git-Flow's rule against committing directly to the master branch does not concern the root's branch. */
    public static boolean isIgnored(@NotNull RepositoryRoot root) {
        final GitFlowConfig config = root.getGitFlowConfig();
        // Without git-flow set up, the rule never applies; otherwise it applies only while the
        // master branch is the current one.
        return config == null || !config.masterBranch.equals(root.getCurrentBranch());
    }
}
