/*
 * Rebuilds a CommitNet's contents in a single update call. It keeps the refs the filter accepts
 * and loads nodes for their targets plus the extra roots through the services. It records each
 * local branch's tracking branch when that branch is itself a kept ref, and flags as pushed every
 * commit reachable from a kept remote branch. rootFilter answers reachability from roots against
 * the net as it stands when it is called.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;

/** Brings a CommitNet up to date with the refs a RefFilter accepts and with extra roots. */
public final class CommitNetUpdater {
    @NotNull
    private final CommitNet net;

    public CommitNetUpdater(@NotNull CommitNet net) {
        this.net = net;
    }

    public void update(@NotNull RefStore refStore, @NotNull RefFilter filter, @NotNull Set<CommitId> roots,
                       @NotNull RepositoryServices services, @NotNull Supplier<RepositoryWrapper> repo, @NotNull CacheUpdateMode mode) {
        final Map<GitRef, CommitId> refs = new HashMap<>();
        refStore.getTargets().forEach((ref, id) -> {
            if (filter.accepts(ref)) {
                refs.put(ref, id);
            }
        });
        final Set<CommitId> tips = new HashSet<>(roots);
        tips.addAll(refs.values());
        services.updateNodeCache(tips, repo, new NewNodes(), mode);

        final Config config = repo.get().getRepository().getConfig();
        final Map<GitRef, GitRef> upstreams = new HashMap<>();
        final Set<CommitId> remoteTips = new HashSet<>();
        for (GitRef ref : refs.keySet()) {
            final RefSpec spec = (RefSpec) ref;
            if (spec.isLocalBranch()) {
                final String tracking = new BranchConfig(config, spec.getShortName()).getTrackingBranch();
                // An upstream is recorded only when the tracking ref was also accepted, so the
                // net's tracking counts come back null for a branch whose upstream was filtered
                // out.
                if (tracking != null && refs.containsKey(RefSpec.of(tracking))) {
                    upstreams.put(ref, RefSpec.of(tracking));
                }
            }
            else if (spec.isRemoteBranch(false)) {
                remoteTips.add(refs.get(ref));
            }
        }

        final Map<CommitId, WalkEntry> entries = services.getNodes();
        // The net is reset twice: first so that reachable() can walk the new parents, then with
        // entries whose pushed flag is set. E.g. with remote tip R and its parent P, both R and P
        // are pushed, while a local commit L on top of R is not.
        net.reset(entries, refs, upstreams);
        final Set<CommitId> pushed = net.reachable(remoteTips, false);
        entries.replaceAll((id, e) -> new WalkEntry(id, e.parents(), e.time(), pushed.contains(id)));
        net.reset(entries, refs, upstreams);
    }

    /** Accepts the commits of the net that the roots reach. */
    @NotNull
    public static Predicate<CommitId> rootFilter(@NotNull Set<CommitId> roots, @NotNull CommitNet net) {
        // The reachable set is computed once here, so later changes to the net do not change what
        // the predicate accepts.
        return net.reachable(roots, false)::contains;
    }
}
