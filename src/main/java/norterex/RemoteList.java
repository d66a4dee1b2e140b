/*
 * Wraps the JGit Config given to load and answers every question from it. Remote names come from
 * the config's remote subsections. A branch's tracking ref comes from its branch section through
 * BranchConfig.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The remotes and branch upstreams of a repository's config. */
public final class RemoteList {
    private final Config config;

    private RemoteList(Config config) {
        this.config = config;
    }

    @NotNull
    public static RemoteList load(@NotNull GitRepository repository, @NotNull Config settings) {
        return new RemoteList(settings);
    }

    /** Null unless the branch has an upstream that maps to a tracking ref. */
    @Nullable
    public TrackingInfo getTrackingInfo(@NotNull RefSpec branch) {
        // The result is null when the branch has no upstream configured, or when no fetch spec
        // maps it to a tracking ref.
        final String upstream = new BranchConfig(config, branch.getShortName()).getRemoteTrackingBranch();
        // A branch that is not local gives null even when the config has an entry under its short
        // name.
        return branch.isLocalBranch() && upstream != null ? new TrackingInfo(RefSpec.of(upstream)) : null;
    }

    @NotNull
    public List<Remote> getRemotes() {
        // A new list is built on each call, in the config's subsection order.
        final List<Remote> remotes = new ArrayList<>();
        config.getSubsections(ConfigConstants.CONFIG_REMOTE_SECTION).forEach(name -> remotes.add(new Remote(name)));
        return remotes;
    }

    @Nullable
    public Remote find(@NotNull RemoteId id) {
        // Matching is by name only, so any RemoteId whose name is configured, e.g. "origin", is
        // found as a fresh Remote.
        return getRemotes().contains(new Remote(id.getName())) ? new Remote(id.getName()) : null;
    }
}
