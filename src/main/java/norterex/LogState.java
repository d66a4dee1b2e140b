/*
 * Loads, for one directory, the opened repository root together with its refs and HEAD, and serves
 * them as the Log's context, ref source and settings. load opens the root through the
 * environment's Git repository and reads refs and HEAD only when LogBuilder judges the root valid;
 * otherwise both stay null and the getters fall back to an empty ref map and the HEAD spec.
 * Nothing changes after load, so every reader sees the same moment.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The repository data a log walk and a Log window read at one moment: the opened root, its refs and HEAD (none without a repository). */
public final class LogState implements LogContext, RefProvider, RepoSettings {
    private final RepositoryRoot root;
    private final GitRepository repository;
    private final RefStore refs;
    private final CommitId head;

    private LogState(RepositoryRoot root, GitRepository repository, RefStore refs, CommitId head) {
        this.root = root;
        this.repository = repository;
        this.refs = refs;
        this.head = head;
    }

    static LogState load(File dir, ClientEnvironment env) {
        final GitRepository repo = env.getGitRepository();
        final RepositoryRoot root = RepositoryRoot.open(dir, repo, env.getStatusFilter(), null);
        final boolean valid = LogBuilder.isValid(root);
        return new LogState(root, repo, valid ? RefStore.load(repo.getRepository()) : null, valid ? repo.resolveHead() : null);
    }

    public RepositoryRoot getRoot() {
        return root;
    }

    public RepositoryRoot getRepositoryRoot() {
        return root;
    }

    GitRepository getRepository() {
        return repository;
    }

    public CommitId getHead() {
        return head;
    }

    /** What two commits are compared against besides the older one's parents: HEAD. */
    public CommitId getBaseTree() {
        return head;
    }

    public HeadInfo getHeadInfo() {
        return new HeadInfo(head, refs != null ? refs.getCurrentBranch() : null);
    }

    public Map<GitRef, CommitId> getRefs() {
        return refs != null ? refs.getTargets() : Map.of();
    }

    RefStore getRefStore() {
        return refs;
    }

    /**
     * Looks the anchor's name up as a ref among the loaded targets; an unknown name, or a state
     * without refs, gives null.
     */
    public CommitId resolve(DisplayAnchor anchor) {
        return getRefs().get(RefSpec.of(anchor.getName()));
    }

    public RefInfo getHeadRef() {
        // Without refs or without a current branch, the head ref is the HEAD spec itself.
        return refs != null && refs.getCurrentBranch() != null ? (RefInfo) refs.getCurrentBranch() : RefSpec.HEAD;
    }

    public Map getBranchMap() {
        // A new map each call, so a caller's changes never reach the stored targets.
        return new HashMap<>(getRefs());
    }

    /** The walk's settings are the state's own. */
    public RepoSettings getSettings() {
        return this;
    }

    @Override
    public RepositoryRoot getFocusedRoot() {
        return root;
    }

    @Override
    public Collection<RepositoryRoot> getRepositories() {
        return List.of(root);
    }
}
