/*
 * Builds an immutable snapshot of one git repository: its root type, any operation in progress,
 * HEAD, branches, file status, configs, hooks and credentials. The public factories open,
 * openQuiet, createRoot and createAll all end in createRootImpl. It reads the repository step by
 * step and can stop early with a reduced root for invalid, detached, unborn or work-tree-less
 * cases. It hands the pieces to a RepositoryRootFactory, whose lambdas here call the constructor.
 * Load failures of optional parts are logged and left null or empty so one bad file does not stop
 * the root from being built. The remaining methods are getters, plus a few helpers that read
 * further repository files on demand.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryRoot implements FileRoot {

    /**
     * Shared by all load steps; each caught failure is logged here and replaced with null or an
     * empty value.
     */
    private static final Logger LOG = LogFactory.getLogger("norterex.root");

    private final File directory;

    @Nullable
    private final RootType branchType;
    @NotNull
    private final RepositoryState repoType;
    /**
     * True only when the index info reported unmerged entries; reduced roots always pass false.
     */
    private final boolean unmerged;
    @Nullable
    private final CommitInfo headInfo;
    /**
     * Not passed in: the constructor derives it from branchType being BARE.
     */
    private final boolean bare;
    @Nullable
    private final BranchRef headBranch;
    @NotNull
    private final BranchSet branchSet; // not null even if repository is not valid
    @Nullable
    private final BranchState branchState;
    @NotNull
    private final MergeHeads mergeHeads;
    @Nullable
    private final Reflog reflog;
    @Nullable
    private final MergeInfo mergeInfo;
    @Nullable
    private final TagInfo tagInfo;
    @NotNull
    private final StatusFiles statusFiles;
    @NotNull
    private final RepositoryModel gitRepo;
    private final boolean submodules;
    @Nullable
    private final LfsConfig lfsConfig;
    @Nullable
    private final RootConfig storedConfig;
    @Nullable
    private final String rootName;
    @Nullable
    private final SubmoduleInfo submoduleInfo;
    @Nullable
    private final Hooks hooks;
    @NotNull
    private final org.eclipse.jgit.util.FS fileSystem;
    /**
     * Taken from repo.hasModulesDir() in createRootImpl; reduced roots pass false.
     */
    private final boolean readOnly;
    @Nullable
    private final Config config;
    @Nullable
    private final Credentials credentials;


    /**
     * Loads config if possible.
     */
    @Nullable
    public static RootConfig loadConfig(@NotNull ClientEnvironment repository) {
        // Returns null instead of throwing when the config cannot be read or parsed, after logging
        // the message.
        try {
            return RootConfig.load(repository.getGitRepository().getRepository());
        } catch (IOException | ConfigInvalidException e) {
            LOG.e(e.getMessage());
            return null;
        }
    }

    /**
     * Opens a new root for this repository.
     */
    public static RepositoryRoot open(File target, GitRepository repo, StatusFilter statusFilter, @Nullable File cwd) {
        // The index is read only for a valid repository; for an invalid one createRoot returns the
        // INVALID root before indexInfo is used.
        final IndexFile index = repo.isValid() ? repo.getIndex(true) : null;
        final IndexInfo indexInfo = index != null ? index.getInfo() : null;
        // The factory takes hooks right after lfsConfig, but the constructor takes it after
        // fileSystem, so the lambda passes each value by name to bridge the two orders.
        return createRoot(target, true, repo, indexInfo, statusFilter, cwd,
                (directory, branchType, repoType, unmerged, headInfo, aggregateDetached, headBranch, branchSet,
                 branchState, mergeHeads, reflog, mergeInfo, tagInfo, statusFiles, gitRepo, submodules, lfsConfig,
                 hooks, storedConfig, rootName, submoduleInfo, fileSystem, readOnly, config, credentials) -> new RepositoryRoot(directory,
                        branchType, repoType, unmerged, headInfo, aggregateDetached, headBranch, branchSet,
                        branchState, mergeHeads, reflog, mergeInfo, tagInfo, statusFiles, gitRepo, submodules, lfsConfig,
                        storedConfig, rootName, submoduleInfo, fileSystem, hooks, readOnly, config, credentials));
    }

    /**
     * Opens a new root for given git dir
     */
    public static RepositoryRoot openQuiet(File target, GitRepository repo, StatusFilter statusFilter, @Nullable File cwd) {
        // The index is read without a validity check, and checkValidity=false below lets an
        // invalid repository go through the full load instead of getting an INVALID root.
        final IndexFile index = repo.getIndex(true);
        final IndexInfo indexInfo = index != null ? index.getInfo() : null;
        return createRootImpl(target, true, repo, indexInfo, statusFilter, cwd,
                (directory, branchType, repoType, unmerged, headInfo, aggregateDetached, headBranch, branchSet,
                 branchState, mergeHeads, reflog, mergeInfo, tagInfo, statusFiles, gitRepo, submodules, lfsConfig,
                 hooks, storedConfig, rootName, submoduleInfo, fileSystem, readOnly, config, credentials) -> new RepositoryRoot(directory,
                        branchType, repoType, unmerged, headInfo, aggregateDetached, headBranch, branchSet,
                        branchState, mergeHeads, reflog, mergeInfo, tagInfo, statusFiles, gitRepo, submodules, lfsConfig,
                        storedConfig, rootName, submoduleInfo, fileSystem, hooks, readOnly, config, credentials),
                false);
    }

    /** The roots of the set that the filter accepts. */
    public static Set<File> filter(@NotNull Set<File> roots, @NotNull RootFilter filter) {
        // Builds a new set, so the input is left unchanged; an empty input or a filter that
        // rejects all roots gives an empty set.
        final Set<File> accepted = new HashSet<>();
        for (File root : roots) {
            if (filter.accepts(root)) {
                accepted.add(root);
            }
        }
        return accepted;
    }

    /**
     * Creates a minimal root for the specified directory.
     */
    public static RepositoryRoot forDirectory(File directory, @NotNull org.eclipse.jgit.util.FS fileSystem) {
        // A PARTIAL root with no branches, an empty model and status, no HEAD and no config, for a
        // directory that is not loaded as a repository.
        final BranchSet noBranches = BranchSet.empty();
        return new RepositoryRoot(directory, RootType.PARTIAL, RepositoryState.NONE, false, null,
                false, null, noBranches,
                null, MergeHeads.EMPTY, null,
                null, null, StatusFiles.empty(),
                RepositoryModel.empty(), true, null, null,
                null, null, fileSystem,
                null, false, null, null);
    }

    @NotNull
    public static Set<RepositoryRoot> createAll(@NotNull Collection<? extends FileRoot> gitDirs, @NotNull ClientEnvironmentFactory environmentFactory) {
        // RepositoryRoot does not override equals or hashCode, so the set keeps every opened root,
        // even two for the same directory.
        final Set<RepositoryRoot> repositoryRoots = new HashSet<>();
        for (final FileRoot gitDir : gitDirs) {
            // Each environment is closed as soon as its root is built; if open throws, the
            // environment still closes and the exception ends the whole loop.
            try (final ClientEnvironment bundle = environmentFactory.createClientEnvironment(gitDir)) {
                final GitRepository gitRepository = bundle.getGitRepository();
                final StatusFilter statusFilter = bundle.getStatusFilter();
                repositoryRoots.add(open(gitDir.getDirectory(), gitRepository, statusFilter, bundle.getContext().getWorkingDirectory()));
            }
        }
        return repositoryRoots;
    }

    @NotNull
    public static RepositoryRoot copyWith(@NotNull RepositoryRoot base, @NotNull GitRepository gitRepository) {
        // Only the index and merge message are read again; every other part is reused from base,
        // so this is cheap but only as fresh as base otherwise.
        final IndexFile index = gitRepository.getIndex(false);
        final IndexInfo indexInfo = index != null ? index.getInfo() : null;
        // Keeps the base's merge head ids and pairs them with the current merge message.
        final MergeHeads mergeHeads = new MergeHeads(base.mergeHeads.getHeads(), gitRepository.getMergeMsg());
        // unmerged becomes false when there is no index; the constructor recomputes bare from
        // base.branchType.
        return new RepositoryRoot(base.directory, base.branchType, base.repoType,
                indexInfo != null && indexInfo.isUnmerged(), base.headInfo, base.bare,
                base.headBranch, base.branchSet, base.branchState,
                mergeHeads, base.reflog, base.mergeInfo,
                base.tagInfo, base.statusFiles, base.gitRepo,
                base.submodules, base.lfsConfig, base.storedConfig,
                base.rootName, base.submoduleInfo, base.fileSystem,
                base.hooks, base.readOnly, base.config, base.credentials);
    }

    protected static RepositoryRoot createRoot(File target, boolean asyncUpdatable, GitRepository repo,
                                               @Nullable IndexInfo indexInfo, StatusFilter statusFilter, @Nullable File cwd, RepositoryRootFactory factory) {
        // The public path always checks validity; only openQuiet skips it.
        return createRootImpl(target, asyncUpdatable, repo, indexInfo, statusFilter, cwd, factory, true);
    }

    private static RepositoryRoot createRootImpl(File target, boolean asyncUpdatable, GitRepository repo,
                                                 @Nullable IndexInfo indexInfo, StatusFilter statusFilter, @Nullable File cwd, RepositoryRootFactory factory, boolean checkValidity) {
        // Every root returned below, including the early ones, carries this file system from the
        // filter.
        final org.eclipse.jgit.util.FS fileSystem = statusFilter.getFileSystem();
        // Validity is checked only when checkValidity is set. openQuiet passes false.
        if (checkValidity && !repo.isValid()) {
            // Report as special type "invalid".
            return factory.createRoot(target, RootType.INVALID, RepositoryState.NONE, false, null,
                    false, null, BranchSet.empty(),
                    null, MergeHeads.EMPTY, null,
                    null, null, StatusFiles.empty(),
                    RepositoryModel.empty(), true, null,
                    null, null, null, null,
                    fileSystem, false, null, null);
        }

        // valid now:

        final StoredConfig config = repo.getConfig();
        // bare and unborn are read once here and then decide both the root type and which reduced
        // root is returned.
        final boolean bare = repo.isBareRepo();
        final boolean unborn = repo.isUnborn();

        // Branches are loaded before the type decision because even the detached and unborn roots
        // carry them.
        final BranchSet branchSet = BranchSet.load(repo.getRepository(), true);

        final RootType branchType;

        // Order matters: a bare repository is never checked for a detached head. A detached one
        // returns at once with a model but empty status. An unborn one returns early only when
        // asyncUpdatable is false, which open and openQuiet never pass.
        if (bare) {
            branchType = RootType.BARE;
        } else if (isDetachedHead(repo, statusFilter)) {
            // The detached model is built on the work tree, whereas the normal path below uses
            // repo.getDirectory().
            final RepositoryModel repositoryView = createRepository(repo.getRepository().getWorkTree(), branchSet, statusFilter, config);
            return factory.createRoot(target, RootType.DETACHED, detectRepoType(repo), false, null,
                    false, null, branchSet,
                    null, MergeHeads.EMPTY, null,
                    null, null, StatusFiles.empty(),
                    repositoryView, true, null,
                    null, null, null, null,
                    fileSystem, false, config, null);
        } else if (unborn && !asyncUpdatable) {
            // Unborn and not async-updatable: a PARTIAL root with branches and config but an empty
            // model and no HEAD.
            return factory.createRoot(target, RootType.PARTIAL, RepositoryState.NONE, false, null,
                    false, null, branchSet,
                    null, MergeHeads.EMPTY, null,
                    null, null, StatusFiles.empty(),
                    RepositoryModel.empty(), true, null,
                    null, null, null, null,
                    fileSystem, false, config, null);
        } else {
            branchType = RootType.NORMAL;
        }

        // Throws unless the admin area exists; this is checked only after the early returns, so
        // those cases never reach it.
        Preconditions.checkState(repo.isAdminAreaPresent());
        final List<CommitId> heads = repo.readMergeHeads(true);
        final RepositoryState repoType = detectRepoType(repo);
        final BranchRef currentBranch = branchSet.getCurrentBranch();

        // A bare repository gets a model with no directory, so no working files are listed.
        final RepositoryModel repositoryView = createRepository(!bare ? repo.getDirectory() : null, branchSet, statusFilter, config);

        final BranchRef headBranch;
        // headBranch is set only when the current branch is also found in the model; a current
        // branch the model lacks leaves it null.
        if (currentBranch != null) {
            final BranchInfo headRevision = repositoryView.findBranch(currentBranch);
            headBranch = headRevision != null ? headRevision.getBranch() : null;
        } else {
            headBranch = null;
        }
        final String mergeMsg = repo.getMergeMsg();
        final CommitId headId = repo.resolveHead();
        // headInfo stays null when HEAD does not resolve.
        final CommitInfo headInfo = headId != null ? repo.getCommitInfo(headId) : null;
        final MergeHeads mergeHeads = new MergeHeads(heads, mergeMsg);
        // Reflog, merge info and tag info are loaded for every non-early root, though the partial
        // return below keeps only the reflog.
        final Reflog reflog = Reflog.load(repo);
        final MergeInfo mergeInfo = MergeInfo.load(repo);
        final TagInfo tagInfo = TagInfo.load(repo);

        final LfsConfig lfsConfig = LfsConfig.load(repo, statusFilter);
        // Same handling as loadConfig: on failure storedConfig stays null and the root is still
        // built.
        RootConfig storedConfig = null;
        try {
            storedConfig = RootConfig.load(repo.getRepository());
        } catch (IOException | ConfigInvalidException e) {
            LOG.e(e.getMessage());
        }

        // Unlike the other optional loads, this failure is logged with its stack trace.
        String rootName = null;
        try {
            rootName = RootNames.resolve(repo, cwd);
        } catch (RepositoryException e) {
            LOG.e(e.getMessage(), e);
        }

        Hooks hooks = null;
        try {
            hooks = Hooks.load(repo, statusFilter);
        } catch (RepositoryException e) {
            LOG.e(e.getMessage());
        }

        Credentials credentials = null;
        try {
            credentials = Credentials.load(repo.getAdminDir(), fileSystem);
        } catch (RepositoryException e) {
            LOG.e(e.getMessage());
        }

        // Computed before the partial check so both partial and full roots carry it.
        final boolean readOnly = repo.hasModulesDir();
        final SubmoduleInfo submoduleInfo = SubmoduleInfo.load(repo, repositoryView);

        // Without a work tree or index info no status can be computed, so this root has empty
        // status files, no branch state, no merge or tag info, and unmerged false.
        if (bare || indexInfo == null || !repo.hasWorkTree()) {
            // "partial"
            return factory.createRoot(target, branchType, repoType, false, headInfo,
                    false, headBranch, branchSet,
                    null, mergeHeads, reflog,
                    null, null, StatusFiles.empty(),
                    repositoryView, unborn, lfsConfig,
                    hooks, storedConfig, rootName, submoduleInfo,
                    fileSystem, readOnly, config, credentials);
        }

        // One context is shared by the index and working-tree scans so both see the same
        // directory, config and index info.
        final StatusContext statusContext = new StatusContext(repo.getDirectory(), repo.getFileSystem(), config, indexInfo);
        IndexStatus indexStatus;
        // A failed index scan falls back to an empty status rather than failing the root.
        try {
            indexStatus = IndexStatus.load(statusContext, null);
        } catch (RepositoryException e) {
            LOG.e(e);
            indexStatus = IndexStatus.empty();
        }

        WorkingStatus workingStatus;
        try {
            // A failed working-tree scan falls back to an empty status for the target directory.
            workingStatus = WorkingStatus.load(statusContext, true, statusFilter);
        } catch (RepositoryException e) {
            LOG.e(e.getMessage());
            workingStatus = WorkingStatus.empty(target);
        }

        // Index entries come first, then working-tree entries, in one list.
        final StatusFiles statusFiles = combineStatus(indexStatus, workingStatus);
        final BranchState branchState = BranchStateFactory.create(repositoryView.getBranchConfig());

        // True only when a branch state exists and HEAD is not on a branch or its branch is in the
        // model; for example, branchState present and headBranch null gives true, while
        // branchState null always gives false.
        final boolean aggregateDetached = branchState != null && (headBranch == null || repositoryView.containsBranch(headBranch));

        // Here unmerged comes from the index info; every early return passes false.
        return factory.createRoot(target, branchType, repoType, indexInfo.isUnmerged(), headInfo,
                aggregateDetached, headBranch, branchSet,
                branchState, mergeHeads, reflog,
                mergeInfo, tagInfo, statusFiles, repositoryView,
                unborn, lfsConfig, hooks, storedConfig, rootName, submoduleInfo,
                fileSystem, readOnly, config, credentials);
    }

    protected RepositoryRoot(File directory, @Nullable RootType branchType, @NotNull RepositoryState repoType, boolean unmerged,
                             @Nullable CommitInfo headInfo, boolean aggregateDetached, @Nullable BranchRef headBranch,
                             @NotNull BranchSet branchSet,
                             @Nullable BranchState branchState, @NotNull MergeHeads mergeHeads, @Nullable Reflog reflog,
                             @Nullable MergeInfo mergeInfo, @Nullable TagInfo tagInfo, @NotNull StatusFiles statusFiles,
                             @NotNull RepositoryModel gitRepo,
                             boolean submodules, @Nullable LfsConfig lfsConfig,
                             @Nullable RootConfig storedConfig, @Nullable String rootName, @Nullable SubmoduleInfo submoduleInfo,
                             @NotNull org.eclipse.jgit.util.FS fileSystem, @Nullable Hooks hooks, boolean readOnly,
                             @Nullable Config config, @Nullable Credentials credentials) {
        // Stores each value as given; no argument is checked or copied.
        this.directory = directory;
        this.branchType = branchType;
        this.repoType = repoType;
        this.unmerged = unmerged;
        this.bare = branchType == RootType.BARE;
        this.branchSet = branchSet;
        this.branchState = branchState;
        this.mergeHeads = mergeHeads;
        this.reflog = reflog;
        this.headBranch = headBranch;
        this.headInfo = headInfo;
        this.mergeInfo = mergeInfo;
        this.tagInfo = tagInfo;
        this.submodules = submodules;
        this.statusFiles = statusFiles;
        this.gitRepo = gitRepo;
        this.lfsConfig = lfsConfig;
        this.storedConfig = storedConfig;
        this.rootName = rootName;
        this.submoduleInfo = submoduleInfo;
        this.hooks = hooks;
        this.fileSystem = fileSystem;
        this.readOnly = readOnly;
        this.config = config;
        this.credentials = credentials;
    }

    /**
     * @inheritDoc
     */
    @Override
    @NotNull
    public final File fromFile(@NotNull RelativePath projectPath) {
        // The ROOT path maps to the directory itself; any other path, for example "src/A.java",
        // becomes directory/src/A.java.
        if (RelativePath.ROOT.equals(projectPath)) {
            return directory;
        } else {
            return new File(directory, projectPath.getPath());
        }
    }

    @Override
    @NotNull
    public final RelativePath resolveFile(@NotNull File file) {
        // Throws when the file cannot be made relative to this root's directory, for example a
        // file outside it.
        return Preconditions.checkNotNull(RelativePaths.relativize(this.directory, file));
    }

    /**
     * @inheritDoc
     */
    @Override
    @NotNull
    public final File getDirectory() {
        return directory;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final String toString() {
        // The absolute path, so two roots for the same directory print the same.
        return directory.getAbsolutePath();
    }

    @Nullable
    public final RootType getBranchType() {
        return branchType;
    }

    @NotNull
    public final RepositoryState getRepoType() {
        return repoType;
    }

    @Nullable
    public final BranchRef getCurrentBranch() {
        // Read from the branch set, so it can be non-null while getHeadBranch is null if the model
        // lacks that branch.
        return branchSet.getCurrentBranch();
    }

    public final boolean isBare() {
        return bare;
    }

    public final boolean hasGitDir() {
        // Reduced roots built with RepositoryModel.empty() depend on what that model returns here.
        return gitRepo.getGitDir() != null;
    }

    @Nullable
    public final BranchState getBranchState() {
        return branchState;
    }

    @NotNull
    public MergeHeads getMergeHeads() {
        return mergeHeads;
    }

    @Nullable
    public Reflog getReflog() {
        return reflog;
    }

    @Nullable
    public MergeInfo getMergeInfo() {
        return mergeInfo;
    }

    @Nullable
    public TagInfo getTagInfo() {
        return tagInfo;
    }

    @Nullable
    public final BranchRef getHeadBranch() {
        return headBranch;
    }

    @Nullable
    public final CommitId getHeadId() {
        // Null whenever HEAD did not resolve or a reduced root left headInfo unset.
        return headInfo != null ? headInfo.getCommitId() : null;
    }

    @NotNull
    public BranchSet getBranchSet() {
        return branchSet;
    }

    @Nullable
    public final CommitInfo getHeadInfo() {
        return headInfo;
    }

    public final boolean isUnmerged() {
        return unmerged;
    }

    @NotNull
    public final StatusFiles getStatusFiles() {
        return statusFiles;
    }

    @NotNull
    public final RepositoryModel getGitRepo() {
        return gitRepo;
    }

    public final boolean hasDirtyEntries() {
        // Stops at the first dirty entry; an empty model gives false.
        for (RepositoryEntry file : gitRepo.getEntries()) {
            if (file.isDirty()) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasSubmodules() {
        return submodules;
    }

    @Nullable
    public LfsConfig getLfsConfig() {
        return lfsConfig;
    }

    @Nullable
    public RootConfig getStoredConfig() {
        return storedConfig;
    }

    @Nullable
    public String getRootName() {
        return rootName;
    }

    /** The name the Log shows for the root: its directory's. */
    @NotNull
    public String getName() {
        // Only the last segment of the directory path, which can differ from getRootName.
        return getDirectory().getName();
    }

    @Nullable
    public SubmoduleInfo getSubmoduleInfo() {
        return submoduleInfo;
    }

    @NotNull
    public org.eclipse.jgit.util.FS getFileSystem() {
        return fileSystem;
    }

    @Nullable
    public Hooks getHooks() {
        return hooks;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Nullable
    public Config getConfig() {
        return config;
    }

    @Nullable
    public Credentials getCredentials() {
        return credentials;
    }

    /**
     * Creates the repository model for the given directory, resolving refs through the branch set.
     */
    @NotNull
    private static RepositoryModel createRepository(@Nullable File gitTargetDir, @NotNull BranchSet branchSet,
                                                    @NotNull StatusFilter statusFilter, @NotNull Config config) {
        // The lookup resolves refs against the same branch set the root holds, so the model and
        // the root agree on branches.
        return RepositoryModel.create(gitTargetDir, config, new BranchRefLookup(branchSet), statusFilter);
    }

    @NotNull
    private static RepositoryState detectRepoType(GitRepository repo) {
        // The first match wins, so if markers for several operations exist, rebase is reported
        // before merge, merge before cherry-pick, and so on.
        if (repo.isRebasing()) {
            return RepositoryState.REBASING;
        } else if (repo.isMerging()) {
            return RepositoryState.MERGING;
        } else if (repo.isCherryPicking()) {
            return RepositoryState.CHERRY_PICKING;
        } else if (repo.isReverting()) {
            return RepositoryState.REVERTING;
        } else if (repo.isBisecting()) {
            return RepositoryState.BISECTING;
        } else if (repo.hasWorkTree() && PendingSvnCherryPick.forRepository(new RepositoryLocation(repo.getDirectory())).getPending() != null) {
            return RepositoryState.CHERRY_PICKING; // reported as cherry-pick
        } else {
            return RepositoryState.NONE;
        }
    }

    @NotNull
    private static StatusFiles combineStatus(IndexStatus indexFiles, WorkingStatus workingFiles) {
        // Raw list so index and working-tree entries can be added to one list.
        final List combined = new ArrayList<>();
        combined.addAll(indexFiles.getFiles());
        combined.addAll(workingFiles.getFiles());
        return new StatusFiles(combined);
    }

    /**
     * Checks whether the working copy of the repo is a detached checkout.
     */
    @SneakyThrows
    private static boolean isDetachedHead(@NotNull GitRepository repo, @NotNull StatusFilter statusFilter) {
        try {
            // Runs a status command only to learn the checkout type, and disposes of it in the
            // finally block even when getResult throws.
            StatusCommand statusCommand = StatusCommand.create(repo.getLocation(), null, new StatusFilterAdapter(statusFilter));
            try {
                return statusCommand.getResult().getCheckoutType() == CheckoutType.DETACHED_CHECKOUT;
            } finally {
                statusCommand.dispose();
            }
        } catch (CommandException e) {
            // The wrapped exception leaves the method unchecked through SneakyThrows, so callers
            // do not declare it.
            throw RepositoryExceptions.wrap(e);
        }
    }

    /** The text of the commit.template file, or null when none is configured or it cannot be read. */
    @Nullable
    public String getCommitTemplate() {
        // Reads commit.template from the root's config; no config or no such key returns null.
        final String name = config != null ? config.getString("commit", null, "template") : null;
        if (name == null) {
            return null;
        }
        // A leading "~/" resolves against the user's home, so "~/t.txt" becomes the file t.txt in
        // that home; other names are used as given.
        final File file = name.startsWith("~/") ? new File(AppProperties.USER_HOME, name.substring(2)) : new File(name);
        try {
            // A relative name such as "t.txt" is resolved against the root's directory; any read
            // error is logged as a warning and returns null.
            return java.nio.file.Files.readString((file.isAbsolute() ? file : new File(directory, name)).toPath());
        } catch (IOException e) {
            LOG.warn("Commit template " + name + ": " + e.getMessage());
            return null;
        }
    }

    /** The Git-Flow set-up, or null when Git-Flow is not initialized. */
    @Nullable
    public GitFlowConfig getGitFlowConfig() {
        // Each call opens a new environment for the directory and closes it once the Git-Flow
        // config has been loaded.
        if (config == null) {
            return null;
        }
        try (ClientEnvironment env = new ClientEnvironment(directory, null)) {
            return GitFlowConfig.load(env.getGitRepository());
        }
    }

    /** The rebase in progress with the message of the commit it stopped at; null when not rebasing. */
    @Nullable
    public RebaseInfo getRebaseInfo() {
        // Only a root detected as REBASING can have rebase info; for every other state this
        // returns null.
        if (repoType != RepositoryState.REBASING) {
            return null;
        }
        final File adminDir = GitRepository.resolveAdminDir(directory);
        // rebase-merge/message is tried first, then rebase-apply/final-commit, and the first
        // readable file wins.
        for (String name : new String[]{"rebase-merge/message", "rebase-apply/final-commit"}) {
            try {
                return new RebaseInfo(java.nio.file.Files.readString(new File(adminDir, name).toPath()));
            } catch (IOException ignored) {
                // not this kind of rebase
            }
        }
        // Neither file was readable: still rebasing, so the info is returned with a null message
        // rather than null itself.
        return new RebaseInfo(null);
    }
}
