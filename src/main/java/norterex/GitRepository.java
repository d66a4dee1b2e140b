/*
 * Finds the Git admin directory for a working tree and opens JGit repositories on it. The admin
 * directory can be a `.git` directory, a `.git` file that points elsewhere, or a bare layout.
 * `resolveAdminDir` locates it and `resolveAdminAreaFor` pairs it with a work tree (null when
 * bare) as an `AdminArea`. Static helpers use that pairing to look up commits, read blobs, load
 * layered config and write commit objects. An instance caches one `Repository` and one
 * `IndexFile`, opened lazily under its monitor; `closeRepository` drops both so the next getter
 * reopens them. Most instance methods first require a non-null admin directory, so callers should
 * check `isAdminAreaPresent` or `isValid` before using them.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.errors.InvalidObjectIdException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BaseRepositoryBuilder;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitRepository extends RepositoryBase {

    /**
     * Debug messages below are built only after `isDebugEnabled`, so the string concatenation is
     * skipped when debug logging is off.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.repository");

    /** The admin directory within the working tree. */
    public static final FilePath DOT_GIT = FilePath.of(".git");
    public static final FilePath LFS_DIR = FilePath.of("lfs");
    public static final FilePath GIT_MODULES_DIR = FilePath.of(".git/modules");

    /**
     * Any `IOException`, including a missing object, becomes a logged warning and null.
     * `findCommitOrNull` differs: there only a missing object gives null.
     */
    public static @Nullable RevCommit parseCommit(RevWalk revWalk, AnyObjectId commitId) {
        try {
            return revWalk.parseCommit(commitId);
        } catch (IOException e) {
            LOG.warn(e.getMessage());
            return null;
        }
    }

    /**
     * The reader is opened for this one lookup and closed by try-with-resources before the parsed
     * commit is returned.
     */
    public static @Nullable RevCommit findCommit(Repository repo, AnyObjectId commitId) {
        try (ObjectReader reader = repo.newObjectReader()) {
            return findCommitOrNull(reader, commitId);
        }
    }

    /**
     * If the commit exists, the id is rebuilt from the parsed commit's own object id. If it does
     * not exist, the caller's id is returned unchanged, so an unknown id passes through instead of
     * failing.
     */
    @NotNull
    public static CommitId canonicalCommitId(@NotNull CommitId commitId, @NotNull Repository repo) {
        RevCommit gitCommit = findCommit(repo, ObjectIds.toObjectId(commitId));
        if (gitCommit == null) {
            return commitId;
        }
        return ObjectIds.toCommitId(gitCommit.toObjectId());
    }

    /**
     * A null id stays null; any other id goes through `canonicalCommitId`.
     */
    public static @Nullable CommitId nullableCanonicalCommitId(
        @Nullable CommitId commitId, @NotNull Repository repo
    ) {
        if (commitId == null) {
            return null;
        }
        return canonicalCommitId(commitId, repo);
    }

    /**
     * `MissingObjectException` is a subclass of `IOException`, so its catch must come first to
     * turn an absent object into null. Any other IO failure is wrapped in `RepositoryException`.
     * This includes JGit's `IncorrectObjectTypeException` for an id that names a tree or blob.
     */
    @SneakyThrows
    public static @Nullable RevCommit findCommitOrNull(ObjectReader reader, AnyObjectId commitId) {
        try (RevWalk revWalk = new RevWalk(reader)) {
            return revWalk.parseCommit(commitId);
        } catch (MissingObjectException e) {
            return null;
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    @SneakyThrows
    private static @NotNull RevCommit requireCommit(ObjectReader reader, AnyObjectId commitId) {
        // Null here means only that the object is absent; other lookup failures have already been
        // thrown by `findCommitOrNull`.
        RevCommit result = findCommitOrNull(reader, commitId);
        if (result == null) {
            throw new RepositoryException("Can't find commit '" + commitId + "'.");
        }
        return result;
    }

    /**
     * Opens a reader just for this lookup and fails with `RepositoryException` when the commit is
     * absent.
     */
    public static @NotNull RevCommit requireCommitFromRepo(Repository repo, AnyObjectId commitId) {
        try (ObjectReader reader = repo.newObjectReader()) {
            return requireCommit(reader, commitId);
        }
    }

    /**
     * Same search as `resolveAdminDir`, but "not found" becomes null plus a debug message instead
     * of an exception.
     */
    public static @Nullable File findAdminDirOrNull(File workTreeDir) {
        try {
            return resolveAdminDir(workTreeDir);
        } catch (RepositoryException e) {
            if (LOG.isDebugEnabled()) LOG.debug("No admin directory at " + workTreeDir + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Three layouts are tried in a fixed order: a `.git` directory, a `.git` file with a `gitdir:`
     * line, and finally the directory itself as a bare repository. For example, `/wt/.git`
     * containing `gitdir: ../main/.git/worktrees/wt` resolves to `/main/.git/worktrees/wt`. If
     * none matches, `RepositoryException` is thrown.
     */
    @SneakyThrows
    public static @NotNull File resolveAdminDir(File workTreeDir) {
        /* Check for admin area */
        File dotGitDir = new File(workTreeDir, DOT_GIT.toOsPath());
        // A real `.git` directory is checked first, so an ordinary clone never reaches the file or
        // bare checks.
        if (dotGitDir.isDirectory()) {
            if (LOG.isDebugEnabled()) LOG.debug("Admin directory for " + workTreeDir + " found at " + dotGitDir);
            return dotGitDir;
        }

        /* Open a .git file */
        if (dotGitDir.isFile()) {
            if (LOG.isDebugEnabled()) LOG.debug(".git file found for " + workTreeDir + " found at " + dotGitDir);
            File adminDir = parseGitFile(dotGitDir);
            if (LOG.isDebugEnabled()) LOG.debug(".git file points to " + adminDir);
            // `parseGitFile` returns null for an unreadable or malformed `.git` file, and the
            // search then falls through to the bare-repository check.
            if (adminDir != null) {
                return adminDir;
            }
        }

        /* Check for bare repo */
        if (!workTreeDir.getName().equals(DOT_GIT.getName())) {
            File refsDir = new File(workTreeDir, "refs");
            File objectsDir = new File(workTreeDir, "objects");
            // The bare layout is recognised only when both `refs` and `objects` are
            // subdirectories.
            if (refsDir.isDirectory() && objectsDir.isDirectory()) {
                if (LOG.isDebugEnabled()) LOG.debug("Admin directory for " + workTreeDir + " found at " + workTreeDir);
                return workTreeDir;
            }
        }

        throw new RepositoryException("Admin area for repository at '" + workTreeDir + "' does not exist.");
    }

    /**
     * The argument is used as the git dir, and `getCommonDir` passes the admin directory here. For
     * a linked worktree JGit reports the shared common directory. When it reports none, or `setup`
     * fails with an `IOException`, the argument itself is returned.
     */
    public static @NotNull File resolveCommonDir(File workTreeDir) {
        try {
            var builder = new BaseRepositoryBuilder();
            builder.setGitDir(workTreeDir);
            builder.setup();
            File commonDir = builder.getGitCommonDir();
            return commonDir != null ? commonDir : workTreeDir;
        } catch (IOException e) {
            return workTreeDir;
        }
    }

    /**
     * The argument goes through `resolveAdminArea`, so a working-tree directory is accepted as
     * well. The caller owns the returned repository and must close it, as `isMidOperation` does
     * with try-with-resources.
     */
    public static @NotNull FileRepository openRepository(@NotNull File adminDir, @NotNull FS fileSystem) throws IOException, RepositoryException {
        return openFileRepository(resolveAdminArea(adminDir, fileSystem), fileSystem);
    }

    /**
     * True only when the admin area resolves and its object database exists. Each call opens and
     * closes a repository, and `findWorkTreeRoot` repeats this for every ancestor it visits.
     */
    public static boolean isRepositoryDir(File workTreeDir, FS fileSystem) {
        try {
            return hasObjectDb(resolveAdminArea(workTreeDir, fileSystem), fileSystem);
        } catch (IOException | RepositoryException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(e.getMessage(), e);
            }
            return false;
        }

    }

    /**
     * Unlike `isRepositoryDir`, a missing admin directory gives false with a warning, while an
     * `IOException` while reading worktree link files is thrown as `RepositoryException`.
     */
    public static boolean hasValidAdminArea(File adminDir, FS fileSystem) throws RepositoryException {
        File gitDir;
        try {
            gitDir = resolveAdminDir(adminDir);
        } catch (RepositoryException e) {
            LOG.warn(e.getMessage());
            return false;
        }
        try {
            return hasObjectDb(resolveAdminAreaFor(adminDir, gitDir, fileSystem), fileSystem);
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    public static boolean isWorkTreeRoot(File workTreeDir, FS fileSystem) {
        // The extra `.git` entry check rejects bare repositories, whose root holds `refs` and
        // `objects` directly.
        return isRepositoryDir(workTreeDir, fileSystem) && new File(workTreeDir, DOT_GIT.getName()).exists();
    }

    /**
     * Walks upward by recursion, so the depth equals the number of path segments. For example,
     * starting at `/a/b/c` with a repository at `/a`, it tests `/a/b/c`, then `/a/b`, then `/a`,
     * and returns `/a`. It returns null after the filesystem root fails.
     */
    public static @Nullable File findWorkTreeRoot(@NotNull File file, @NotNull FS fileSystem) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Trying to find working tree at " + file);
        }

        // Normalising first makes `getParentFile` step through real segments instead of `.` or
        // `..` entries.
        file = FileUtils.normalize(file);

        /* Check for repository */
        if (isRepositoryDir(file, fileSystem)) {
            return file;
        }

        /* Search upwards */
        File parent = file.getParentFile();
        return parent != null ? findWorkTreeRoot(parent, fileSystem) : null;
    }

    /**
     * Returns the enclosing repositories of the nearest root, outermost first, without that root
     * itself. For example, starting inside `/outer/inner`, where both are repositories, it returns
     * `[/outer]`. If no root encloses `workTreeDir`, the result is empty.
     */
    public static @NotNull List<File> listWorkTreeAncestors(@NotNull File workTreeDir, @NotNull FS fileSystem) {
        File current = findWorkTreeRoot(workTreeDir, fileSystem);
        if (current == null) {
            return Collections.emptyList();
        }

        List<File> result = new ArrayList<>();

        while (true) {
            File parent = current.getParentFile();

            if (parent == null) {
                break;
            }

            // Guards the loop: a parent that normalises to the current directory would make the
            // search repeat forever.
            Preconditions.check(!FileUtils.normalize(parent).equals(FileUtils.normalize(current)));

            File root = findWorkTreeRoot(parent, fileSystem);
            if (root == null) {
                break;
            }

            current = root;
            // Inserting at index 0 keeps the list ordered from the outermost root inward.
            result.add(0, root);
        }

        return result;
    }

    /**
     * Only the nearest root is considered; if it is bare, the result is null and no further
     * ancestor is tried.
     */
    public static @Nullable File findWorkTreeWithRepo(@NotNull File dir, @NotNull FS fileSystem) {
        File result = findWorkTreeRoot(dir, fileSystem);
        if (result == null) {
            return null;
        }
        return isWorkTreeRoot(result, fileSystem) ? result : null;
    }

    @SuppressWarnings("SameParameterValue")
    private static boolean isRepositoryAt(
        @NotNull File dir, @NotNull FS fileSystem, boolean searchUpwards
    ) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Checking repository at " + dir + " (searchUpwards=" + searchUpwards + ";fs=" + fileSystem + ")");
        }

        // `isRepositoryRoot` passes false here, which selects the exact check without any upward
        // search.
        return searchUpwards ? findWorkTreeRoot(dir, fileSystem) != null : isRepositoryDir(dir, fileSystem);
    }

    public static boolean isRepositoryRoot(File dir, FS fileSystem) {
        return dir != null && isRepositoryAt(dir, fileSystem, false);
    }

    /**
     * A filesystem-only heuristic that opens nothing: a `.git/config` file, or a `.git` file as
     * used by linked worktrees. Bare repositories are not recognised.
     */
    public static boolean looksLikeRepoRoot(File dir) {
        if (dir == null) {
            return false;
        }
        if (new File(dir, ".git/config").isFile()) {
            return true;
        }
        return new File(dir, ".git").isFile();
    }

    /**
     * Returns the walk positioned on the entry for `path`, or null when it is absent. Callers read
     * `getObjectId(0)` and `getFileMode(0)` from the first tree.
     */
    public static @Nullable TreeWalk findPathInTrees(Repository repo, FilePath path, AnyObjectId... trees) throws IOException {
        try (ObjectReader objectReader = repo.newObjectReader()) {
            TreeWalk walk = new TreeWalk(objectReader);
            PathFilter filter = PathFilter.create(path.toGitPath());
            walk.setFilter(filter);
            walk.reset(trees);
            // The walk stays non-recursive and enters subtrees by hand, so `isDone` can also stop
            // on a directory entry that matches the path.
            walk.setRecursive(false);
            while (walk.next()) {
                if (filter.isDone(walk)) {
                    return walk;
                }
                if (walk.isSubtree()) {
                    walk.enterSubtree();
                }
            }
            return null;
        }
    }

    /**
     * Absolute paths are returned exactly as given, without normalising. Relative ones are joined
     * to `parent` and normalised; for example, parent `/wt` with `../main/.git` gives
     * `/main/.git`.
     */
    public static File resolvePath(File parent, String path) throws IOException {

        /* Is it an absolute path already? */
        File candidate = new File(path);
        if (candidate.isAbsolute()) {
            return candidate;
        }

        /* Try to normalize and return */
        try {
            return new File(parent, path).toPath().normalize().toFile();
        } catch (InvalidPathException e) {
            // The unchecked `InvalidPathException` becomes an `IOException`, which `parseGitFile`
            // turns into null.
            throw new IOException(e);
        }
    }

    private static final FilePath INDEX_NAME = FilePath.of("index");

    /**
     * The index is the `index` file directly inside the admin directory.
     */
    public static @NotNull IndexFile openIndex(File adminDir, FS fileSystem) {
        return IndexFile.open(new File(adminDir, INDEX_NAME.toOsPath()), fileSystem);
    }

    /**
     * Creates a commit object with the given tree, parents, author, committer and message.
     *
     * @return The id of the created commit.
     */
    @SneakyThrows
    public static CommitId createCommit(
        @NotNull CommitId tree, @NotNull List<CommitId> parents, @Nullable PersonInfo author,
        @Nullable PersonInfo committer, @NotNull String message, @NotNull GitRepository repo
    ) {
        // Obtaining the inserter is the first step, so a repository that cannot supply one fails
        // with `RepositoryException` before any building work.
        ObjectInserter objectInserter;
        try {
            objectInserter = repo.getRepository().newObjectInserter();
        } catch (IllegalArgumentException e) {
            throw new RepositoryException(e);
        }

        /* Create commit object */
        CommitBuilder commitBuilder = new CommitBuilder();
        // The `tree` parameter is typed `CommitId` but carries a tree object id.
        commitBuilder.setTreeId(ObjectIds.toObjectId(tree));

        {
            // Parent order is kept, so the first list element becomes the first parent; an empty
            // list produces a root commit.
            List<ObjectId> ids = new ArrayList<>();
            for (CommitId commitId : parents) {
                ids.add(ObjectIds.toObjectId(commitId));
            }
            ObjectId[] parentIds = ids.toArray(new ObjectId[ids.size()]);
            commitBuilder.setParentIds(parentIds);
        }

        // A null author or committer is simply not set on the builder.
        if (author != null) {
            commitBuilder.setAuthor(author.toPersonIdent());
        }

        if (committer != null) {
            commitBuilder.setCommitter(committer.toPersonIdent());
        }

        commitBuilder.setMessage(message);

        /* Write commit object */
        ObjectId oid;
        try {
            // `flush` writes the inserted object to the database. The `finally` block closes the
            // inserter on both the success and the failure path.
            oid = objectInserter.insert(commitBuilder);
            objectInserter.flush();
        } catch (IOException e) {
            throw new RepositoryException(e);
        } finally {
            objectInserter.close();
        }
        return ObjectIds.toCommitId(oid);
    }

    /**
     * Builds a chain of configs: JGit's own, then system with JGit as its parent, then user with
     * system as its parent. Each is loaded in that order, and the user config is returned. Lookups
     * on it fall back through system to the JGit level.
     */
    public static @NotNull FileBasedConfig loadGlobalConfig(FS fileSystem) throws IOException, ConfigInvalidException {
        FileBasedConfig config = SystemReader.getInstance().openJGitConfig(null, fileSystem);
        config.load();

        FileBasedConfig systemConfig = SystemReader.getInstance().openSystemConfig(config, fileSystem);
        systemConfig.load();

        FileBasedConfig userConfig = SystemReader.getInstance().openUserConfig(systemConfig, fileSystem);
        userConfig.load();
        return userConfig;
    }

    /**
     * Runtime failures from `getConfig` are rethrown as `RepositoryException`.
     */
    @SneakyThrows
    public static @NotNull StoredConfig getStoredConfig(@NotNull Repository repo) {
        try {
            return repo.getConfig();
        } catch (RuntimeException e) { throw new RepositoryException(e); }
    }

    /**
     * Reports an unfinished operation in two ways: a repository state from the list below (checked
     * only when `inRepo` is true), or an `index.lock` or `HEAD.lock` file in the admin directory.
     * A missing admin area or an IO failure gives false with a warning.
     */
    public static boolean isMidOperation(File workTreeDir, boolean inRepo, FS fileSystem) {
        try {

            File adminDir = resolveAdminDir(workTreeDir);

            /* Optionally check the repository state */
            if (inRepo) {

                /* State is set */
                RepositoryState state;
                // A separate repository is opened only to read the state and is closed right away;
                // the cached instance is not touched.
                try (FileRepository repository = openRepository(workTreeDir, fileSystem)) {
                    state = getRepositoryState(repository);
                }
                // The `*_RESOLVED` states and `REBASING_MERGE` are not in this list, so those
                // count only through the lock files.
                if (state == RepositoryState.BISECTING || state == RepositoryState.CHERRY_PICKING ||
                        state == RepositoryState.MERGING || state == RepositoryState.REBASING ||
                        state == RepositoryState.REBASING_INTERACTIVE || state == RepositoryState.REVERTING) {
                    return true;
                }
            }

            /* Check for _lock files */
            File indexLock = new File(adminDir, "index.lock");
            File headLock = new File(adminDir, "HEAD.lock");
            return indexLock.isFile() || headLock.isFile();

        } catch (RepositoryException e) {
            LOG.warn(e.getMessage());
            return false;
        } catch (IOException e) {
            LOG.warn(e.getMessage());
            return false;
        }
    }

    /**
     * Static and synchronized, so concurrent callers load configs one at a time. Each call builds
     * fresh config objects. The repository config is the `config` file in the admin directory of
     * the nearest enclosing root, with the global chain as its parent. A null directory, or none
     * found upward, returns the global config.
     */
    @SneakyThrows
    public static synchronized @NotNull StoredConfig openRepoConfig(@Nullable File workTreeDir, @NotNull FS fileSystem) {
        try {
            FileBasedConfig globalConfig = loadGlobalConfig(fileSystem);

            File repoDir = workTreeDir != null ? findWorkTreeRoot(workTreeDir, fileSystem) : null;
            if (repoDir != null) {
                File adminDir = resolveAdminDir(repoDir);
                FileBasedConfig config = new FileBasedConfig(globalConfig, new File(adminDir, "config"), fileSystem);
                config.load();
                return config;
            } else {
                return globalConfig;
            }
        } catch (IOException | ConfigInvalidException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * Returns null when the path is absent at `baseCommit`. A submodule entry has no blob in this
     * repository, so the stream holds the hex name of the linked commit instead. Any other entry
     * streams its blob.
     */
    public static @Nullable InputStream openBlobOrNull(
        @NotNull FilePath blobPath, @NotNull CommitId baseCommit, @NotNull Repository repo
    ) {
        TreeWalk treeWalk = findTreeWalkForPath(blobPath, baseCommit, repo);
        if (treeWalk == null) {
            return null;
        }

        ObjectId objectId = treeWalk.getObjectId(0);
        if (objectId == null) {
            return null;
        }

        if (FileMode.GITLINK.equals(treeWalk.getFileMode(0))) {
            // The hex name is ASCII, so the default charset used by `getBytes` does not change the
            // bytes.
            return new ByteArrayInputStream(objectId.name().getBytes());        /* link to SHA1 */
        } else {
            return openBlobStream(repo, objectId);                              /* git blob */
        }
    }

    /**
     * Returns null when the path is not found; only IO failures are turned into
     * `RepositoryException`.
     */
    @SneakyThrows
    public static TreeWalk findTreeWalkForPath(FilePath blobPath, @NotNull CommitId baseCommit, Repository repo) {
        try {

            /* Find tree entry, null if it doesn't exist */
            return findPathInTrees(repo, blobPath, ObjectIds.toObjectId(baseCommit));

        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * The caller must close the returned stream.
     */
    @SneakyThrows
    public static @NotNull InputStream openBlobStream(Repository repo, ObjectId objectId) {
        try {
            /* Load SHA1 blob from database */
            ObjectLoader objectLoader = repo.open(objectId);
            if (objectLoader == null) {
                throw new RepositoryException("blob " + objectId + "found but could not be loaded");
            }
            return objectLoader.openStream();
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * Returns the whole object content as an array.
     */
    @SneakyThrows
    public static @NotNull byte[] readBlobBytes(Repository repo, ObjectId objectId) {
        try {
            /* Load SHA1 blob from database */
            ObjectLoader objectLoader = repo.open(objectId);
            if (objectLoader == null) {
                throw new RepositoryException("blob " + objectId + "found but could not be loaded");
            }

            /* Optimize access to small objects */
            if (objectLoader instanceof ObjectLoader.SmallObject) {
                return ((ObjectLoader.SmallObject)objectLoader).getCachedBytes();
            }

            /* Read bytes */
            return IoUtils.readStream(objectLoader.openStream());
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * Returns the commit id read from the first line of the given file.
     *
     * @param file
     *          The file
     * @return The commit id from the file or null if the file doesn't exist or is empty.
     */
    @SneakyThrows
    private static @Nullable CommitId readCommitIdFile(@NotNull File file) {

        /* Nothing to do if the file does not exist. */
        if (!file.isFile()) {
            // A missing file means no id, rather than an error.
            return null;
        }

        /* Read first entry from file. */
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

            /* Read first line from file */
            String line = reader.readLine();
            // An empty file also yields null.
            if (line == null) {
                return null;
            }

            /* Convert to id for commit or fail if that is not possible. */
            try {
                // Only the first line is used, trimmed. Invalid content is replaced by an error
                // naming the file's absolute path.
                return ObjectIds.parse(line.trim());
            } catch (RepositoryException e) {
                throw new RepositoryException(file.getAbsolutePath() + " contains invalid SHA.");
            }

        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * The id read from the file is canonicalised when the commit exists. It is returned as read
     * when the commit is absent, and null when the file is absent or empty.
     */
    public static @Nullable CommitId resolveFileCommit(@NotNull File file, @NotNull Repository repo) {
        return nullableCanonicalCommitId(readCommitIdFile(file), repo);
    }

    /**
     * `core.autocrlf` counts as on for both TRUE and INPUT. It defaults to FALSE when unset or
     * unparsable.
     */
    public static boolean hasAutoCrlf(Repository repo) {
        CoreConfig.AutoCRLF autoCrlf = getEnumConfig(repo, "core", "autocrlf", CoreConfig.AutoCRLF.FALSE);
        return autoCrlf == CoreConfig.AutoCRLF.TRUE || autoCrlf == CoreConfig.AutoCRLF.INPUT;
    }

    public static boolean getBooleanConfig(
        @NotNull Repository repo, @NotNull String section, @NotNull String name, boolean defaultValue
    ) {
        // NUL characters in section or key names are rejected before they reach the config lookup.
        Preconditions.check(!section.contains("\0")); //NON-NLS
        Preconditions.check(!name.contains("\0"));    //NON-NLS
        try {
            // JGit signals an unparsable value with `IllegalArgumentException`, which falls back
            // to `defaultValue`.
            return getStoredConfig(repo).getBoolean(section, name, defaultValue);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * Reads a key without a subsection; an unparsable value yields `defaultValue`, as in
     * `getBooleanConfig`.
     */
    private static <T extends Enum<?>> T getEnumConfig(
        @NotNull Repository repo, @NotNull String section, @NotNull String name, T defaultValue
    ) {
        Preconditions.check(!section.contains("\0"));   //NON-NLS
        Preconditions.check(!name.contains("\0"));      //NON-NLS
        try {
            return getStoredConfig(repo).getEnum(section, null, name, defaultValue);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static RepositoryServices createTreeServices(GitRepository repo) {
        return createServices(repo.getRepository());
    }

    /**
     * Pairs a locking handle, looked up in the shared `ServiceRegistry` with the repository's
     * directory, with a write factory built over a wrapper of the same repository.
     */
    public static RepositoryServices createServices(Repository repo) {
        ServiceHandle lockingFactory = ServiceRegistry.getInstance().getHandle(repo.getDirectory());
        var writeFactory = ServiceFactory.create(new RepositoryWrapper(repo));
        return new RepositoryServices(lockingFactory, writeFactory);
    }

    /**
     * JGit can report IO trouble while reading state as `UncheckedIOException`; that is rethrown
     * as `RepositoryException`.
     */
    @SneakyThrows
    public static RepositoryState getRepositoryState(Repository repository) {
        try {
            return repository.getRepositoryState();
        } catch (UncheckedIOException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * Never null, but its `adminDir` is null when the constructor could not resolve an admin area.
     * Its `workTree` is null for bare repositories.
     */
    private final AdminArea adminArea;
    private final FS fileSystem;
    /**
     * Present only when the work tree's data directory exists at construction time; passed on to
     * `CommitInfoFactory`.
     */
    private final @Nullable WorktreeStateHolder worktreeState;

    /**
     * Opened lazily by `getRepository`, guarded by this object's monitor and released by
     * `closeRepository`.
     */
    private Repository repository;

    /**
     * Opened lazily by `getIndex`; it stays null for bare repositories.
     */
    private IndexFile indexFile;

    /**
     * Construction never fails for lack of an admin area. `isAdminAreaPresent` and `isValid`
     * report that case afterwards.
     */
    GitRepository(@NotNull File workTreeDir, @NotNull RepositoryLocation location, @NotNull FS fs) {
        super(workTreeDir, location);

        /* Resolve admin areas */
        AdminArea adminArea;
        try {
            adminArea = resolveAdminArea(workTreeDir, fs);
        } catch (IOException | RepositoryException e) {
            LOG.warn("No admin directory at " + workTreeDir + ": " + e.getMessage());
            // The fallback keeps `workTreeDir` as the work tree with a null admin directory, so
            // `hasWorkTree` is true while `getRepository` fails its precondition.
            adminArea = new AdminArea(null, workTreeDir);
        }
        this.adminArea = adminArea;
        this.fileSystem = fs;

        /* Only keep a worktree state holder if the data directory exists */
        this.worktreeState = FileLocator.forWorkTree(workTreeDir).getDataDir().isDirectory()
            ? new WorktreeStateHolder() : null;
    }

    /**
     * Clears both cached handles so the next getRepository() or getIndex() reopens them.
     */
    synchronized void closeRepository() {
        // The repository is closed before the index, and both fields are nulled so the next getter
        // reopens them.
        if (this.repository != null) {
            repository.close();
            this.repository = null;
        }
        if (this.indexFile != null) {
            this.indexFile.close();
            this.indexFile = null;
        }
    }

    /**
     * Returns whether this is a valid repository.
     * <p>
     * Note that this doesn't validate the contents of the admin area, so the repository may not be readable although
     * this method returns {@code true}.
     * <p>
     * This method is faster than {@link #isValid()}.
     *
     * @return True if this is a valid repository.
     */
    public final boolean isAdminAreaPresent() {
        // Only checks the field set at construction; no files are read.
        return this.adminArea.adminDir != null;
    }

    /**
     * Returns whether this is a valid repository.
     * <p>
     * It tries to open the object database to validate the contents of the ADMIN area. Still, it doesn't verify that
     * each required file exists.
     *
     * @return True if this is a valid repository.
     */
    public boolean isValid() {
        // Each call opens and closes a separate repository to test the object database; the cached
        // one is not used.
        return this.adminArea.adminDir != null && hasObjectDb(this.adminArea, this.fileSystem);
    }

    /**
     * Returns the admin directory.
     *
     * @return The admin directory.
     */
    public final @NotNull File getAdminDir() {
        // Fails the precondition when no admin area was resolved.
        return Preconditions.checkNotNull(this.adminArea.adminDir);
    }

    public final @NotNull File getCommonDir() {
        // Recomputed through a repository builder on every call, not cached.
        return resolveCommonDir(getAdminDir());
    }

    public @NotNull FS getFileSystem() {
        return this.fileSystem;
    }

    /**
     * Verifies that this repository is valid.
     */
    @SneakyThrows
    public void ensureValid() {
        // At debug level a new `Exception` is logged to record the stack of the caller that found
        // the repository invalid.
        if (!isValid()) {
            File dir = getDirectory();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Repository '" + dir + "' is not valid.", new Exception());   //NON-NLS
            }
            throw new NotARepositoryException(dir);
        }
    }

    /**
     * Returns the index state or null if the repository is bare.
     *
     * @return The index state or null.
     */
    public synchronized @Nullable IndexFile getIndex(boolean refresh) {
        // Fails the precondition when no admin area was resolved.
        Preconditions.checkNotNull(this.adminArea.adminDir);

        /* Create uncached object if it doesn't yet exist */
        if (this.indexFile == null) {
            // For a bare repository the field stays null, so this check, which may open the
            // repository, runs again on every call.
            if (!getRepository().isBare()) {
                this.indexFile = openIndex(this.adminArea.adminDir, this.fileSystem);
            }
        }

        /* Refresh or return it */
        if (refresh && this.indexFile != null) {
            // Refreshes the cached index only when the caller asks; otherwise it may reflect an
            // older read.
            this.indexFile.refresh();
        }
        return this.indexFile;
    }

    /** The index, read again if it changed, seen against the working tree; null if the repository is bare. */
    public @Nullable GitIndex getIndex() {
        // Always refreshes first, and wraps the index in a new `GitIndex` on each call.
        final IndexFile index = getIndex(true);
        return index != null ? new GitIndex(index, getRepository().getWorkTree()) : null;
    }

    public synchronized void closeAll() {
        closeRepository();
    }

    /**
     * Returns the repository.
     *
     * @return The intialized repository.
     */
    @SneakyThrows
    public synchronized @NotNull Repository getRepository() {
        // The first successful call opens and caches the repository; later calls return the same
        // instance until `closeRepository`.
        Preconditions.checkNotNull(this.adminArea.adminDir);
        try {

            if (this.repository == null) {
                this.repository = openFileRepository(this.adminArea, this.fileSystem);
            }

            return this.repository;
        } catch (IllegalArgumentException | IOException e) {
            throw new RepositoryException(e);
        }
    }

    public @Nullable WorktreeStateHolder getWorktreeState() {
        return worktreeState;
    }

    /**
     * Returns whether there is an active merge process.
     *
     * @return Whether there is an active merge process
     */
    public boolean isMerging() {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        RepositoryState state = getRepositoryState(getRepository());
        // `MERGING_RESOLVED` counts too: conflicts are resolved but the merge is not yet
        // committed.
        return state == RepositoryState.MERGING || state == RepositoryState.MERGING_RESOLVED;
    }

    /**
     * Returns whether there is an active rebase process.
     *
     * @return Whether there is an active rebase process
     */
    public boolean isRebasing() {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        RepositoryState state = getRepositoryState(getRepository());
        // All four rebase states count, interactive and merge-based ones included.
        return (state == RepositoryState.REBASING || state == RepositoryState.REBASING_INTERACTIVE ||
            state == RepositoryState.REBASING_MERGE || state == RepositoryState.REBASING_REBASING);
    }

    public boolean isCherryPicking() {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        RepositoryState state = getRepositoryState(getRepository());
        // The resolved state counts as still cherry-picking.
        return state == RepositoryState.CHERRY_PICKING || state == RepositoryState.CHERRY_PICKING_RESOLVED;
    }

    public boolean isReverting() {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        RepositoryState state = getRepositoryState(getRepository());
        // The resolved state counts as still reverting.
        return state == RepositoryState.REVERTING || state == RepositoryState.REVERTING_RESOLVED;
    }

    /**
     * Returns whether there is an active bisect process.
     *
     * @return Whether there is an active bisect process
     */
    public boolean isBisecting() {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        return getRepositoryState(getRepository()) == RepositoryState.BISECTING;
    }

    public boolean hasModulesDir() {
        // False when there is no admin area; otherwise true only if the named entry under the
        // admin directory is a directory.
        return this.adminArea.adminDir != null  && new File(this.adminArea.adminDir, GIT_MODULES_DIR.getName()).isDirectory();
    }

    /**
     * Returns whether the repository is in an unborn state, i.e. HEAD points to a non-existing ref.
     *
     * @return True if it is in an unborn state.
     */
    public boolean isUnborn() {
        //noinspection ConstantConditions
        Preconditions.checkNotNull(this.adminArea.adminDir);

        // If HEAD does not resolve but other refs exist, the result is false, not unborn. An
        // `IOException` also gives false.
        try {
            Repository repo = getRepository();

            /* HEAD exists */
            if (repo.resolve(Constants.HEAD) != null) {
                return false;
            }

            /* Unborn only if no references exist at all */
            return repo.getAllRefs().size() == 0;
        } catch (IOException e) {
            LOG.debug(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns the ref spec of HEAD or null if the repository is currently unborn.
     *
     * @return HEAD or null
     */
    public @Nullable RefSpec getHeadRef() {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        HeadState headState = getHeadState();
        // Null whenever `getHeadState` is null.
        return headState != null ? headState.getRef() : null;
    }

    public @Nullable HeadState getHeadState() {
        Preconditions.checkNotNull(adminArea.adminDir);
        // Both the ref and its commit must resolve; if either is missing, the state is null.
        Pair<RefSpec, CommitId> resolved = RefResolver.resolveHead(getRepository());
        CommitId commit = resolved.getSecond();
        RefSpec head = resolved.getFirst();
        if (commit == null || head == null) {
            return null;
        }

        return new HeadStateImpl(commit, head);
    }

    /**
     * Returns the MERGE_MSG file if it exists.
     *
     * @return MERGE_MSG or null.
     */
    public @Nullable String getMergeMsg() {
        // Returns null when the file is absent.
        return readStateFile("MERGE_MSG");   //NON-NLS
    }

    public void writeMergeMsg(@Nullable String msg) throws RepositoryException {
        // A null message deletes the file.
        writeStateFile(msg, "MERGE_MSG"); // NON-NLS
    }

    @SneakyThrows
    public @NotNull List<CommitId> readMergeHeads(boolean addOriginalHead) {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        List<CommitId> result = new ArrayList<>();
        try {
            Repository repo = getRepository();

            List<ObjectId> mergeHeads = repo.readMergeHeads();
            // With no merge heads the empty list is returned before ORIG_HEAD is read, so
            // ORIG_HEAD is not added even when requested.
            if (mergeHeads == null) {
                return result;
            }
            for (ObjectId objectId : mergeHeads) {
                result.add(canonicalCommitId(ObjectIds.toCommitId(objectId), repo));
            }

            /* Add ORIG_HEAD as first "merged" commit */
            if (addOriginalHead) {
                ObjectId head = repo.readOrigHead();
                if (head != null) {
                    result.add(0, canonicalCommitId(ObjectIds.toCommitId(head), repo));
                }
            }

        } catch (NoWorkTreeException e) {
            return Collections.emptyList();
        } catch (InvalidObjectIdException e) {
            LOG.warn(e.getMessage());
            return Collections.emptyList();
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
        return result;
    }

    public @Nullable String getSquashMsg() {
        // Returns null when the file is absent.
        return readStateFile("SQUASH_MSG");  //NON-NLS
    }

    public void writeSquashMsg(@Nullable String msg) throws RepositoryException {
        // A null message deletes the file.
        writeStateFile(msg, "SQUASH_MSG");   //NON-NLS
    }

    /**
     * Returns the HEAD commit in this repository or null if it does not exist yet.
     *
     * @return The current HEAD id or null if not yet existent.
     */
    public @Nullable CommitId resolveHead() {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        // HEAD goes through `resolveRefCommit` as a ref name.
        return resolveRevision(RefSpec.HEAD);
    }

    /**
     * Returns the HEAD commit in this repository or fail.
     *
     * @return The current HEAD id
     */
    @SneakyThrows
    public @NotNull CommitId requireHead() {
        Preconditions.checkNotNull(this.adminArea.adminDir);

        // Throws `RepositoryException` when HEAD does not resolve, for example in an unborn
        // repository.
        CommitId head = resolveHead();
        if (head == null) {
            throw new RepositoryException("Could not resolve HEAD."); //NON-NLS
        }
        return head;
    }

    public @Nullable CommitId resolveRevision(@NotNull RevisionSpec rev) {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        // A commit revision returns its id without checking that the commit exists. Any other
        // `RevisionSpec` is cast to `RefSpec` and resolved by ref name.
        if (rev instanceof CommitRevision) {
            return ((CommitRevision)rev).getCommitId();
        } else {
            return resolveRefCommit(((RefSpec)rev).getName());
        }
    }

    public CommitId requireRevision(@NotNull RevisionSpec rev) throws RepositoryException {
        Preconditions.checkNotNull(this.adminArea.adminDir);

        // Throws `RepositoryException`, naming the revision, when it cannot be resolved.
        CommitId commit = resolveRevision(rev);
        if (commit == null) {
            throw new RepositoryException("Could not resolve commit '" + rev.getDisplayName() + "'.");            //NON-NLS
        }

        return commit;
    }

    // The names the Git-Flow code uses for requireRevision, resolveRevision, getHeadRef and getRepository.
    public @NotNull CommitId getCommitId(@NotNull RefSpec ref) throws RepositoryException {
        return requireRevision(ref);
    }

    public @Nullable CommitId findCommitId(@NotNull RefSpec ref) {
        return resolveRevision(ref);
    }

    public @Nullable RefSpec getCurrentBranch() {
        return getHeadRef();
    }

    public @NotNull Repository getJGitRepository() {
        return getRepository();
    }

    /**
     * Returns the first existing commit from HEAD, FETCH_HEAD and all refs.
     *
     * @return The first available commit id.
     */
    public @Nullable CommitId resolveFirstAvailable() {
        // Tries HEAD, then FETCH_HEAD, then each ref in the order the ref map's key set yields;
        // the first that resolves wins.
        Preconditions.checkNotNull(this.adminArea.adminDir);

        /* Try HEAD */
        CommitId firstId = resolveHead();
        if (firstId != null) {
            return firstId;
        }

        /* Try FETCH_HEAD */
        firstId = resolveRevision(RefSpec.FETCH_HEAD);
        if (firstId != null) {
            return firstId;
        }

        /* Try all refs */
        for (String ref : Collections2.toList(getRepository().getAllRefs().keySet())) {
            firstId = resolveRevision(RefSpec.of(ref));
            if (firstId != null) {
                return firstId;
            }
        }
        return null;
    }

    /**
     * Returns the tree id of the given {@code tree} or null if it is the working tree.
     *
     * @param tree
     *          The tree
     * @return The id of the corresponding git tree, or null
     */
    @SneakyThrows
    public @Nullable CommitId resolveTree(@NotNull TreeRef tree) {
        // The working tree has no git tree id, so it yields null. A commit id takes precedence
        // over a revision, and the result is the commit's tree id carried in a `CommitId`.
        Preconditions.checkNotNull(this.adminArea.adminDir);
        if (tree == TreeRef.WORKING_TREE) {
            return null;
        }

        Repository repo = getRepository();
        if (tree.getCommitId() != null) {
            RevCommit baseCommit = findCommit(repo, ObjectIds.toObjectId(tree.getCommitId()));
            if (baseCommit == null) {
                throw new RepositoryException("revision " + tree.getCommitId().getName() + " not found");     //NON-NLS
            }
            return ObjectIds.toCommitId(baseCommit.getTree());
        } else if (tree.getRevision() != null) {
            // `requireRevision` already throws when the revision cannot be resolved; the null
            // check covers a resolved id with no commit behind it.
            RevCommit baseCommit = findCommit(repo, ObjectIds.toObjectId(requireRevision(tree.getRevision())));
            if (baseCommit == null) {
                throw new RepositoryException("revision " + tree.getRevision().getDisplayName() + " not found");     //NON-NLS
            }
            return ObjectIds.toCommitId(baseCommit.getTree());
        } else {
            // A tree ref with neither a commit id nor a revision is rejected.
            throw new RepositoryException("Unknown tree ref " + tree);      //NON-NLS
        }
    }

    public boolean hasCommit(@NotNull CommitId commit) {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        ObjectId objectId = ObjectIds.toObjectId(commit);
        // An id naming a non-commit object makes `findCommitOrNull` throw rather than return
        // false.
        return findCommit(getRepository(), objectId) != null;
    }

    @SneakyThrows
    public @NotNull CommitInfo getCommitInfo(@NotNull CommitId commit) {
        // Throws `RepositoryException` when the commit is absent.
        CommitInfo result = findCommitInfo(commit);
        if (result == null) {
            throw new RepositoryException("Commit '" + commit + "' was not found in repository.");   //NON-NLS
        }
        return result;
    }

    public @Nullable CommitInfo findCommitInfo(@NotNull CommitId commit) {
        Preconditions.checkNotNull(this.adminArea.adminDir);

        ObjectId objectId = ObjectIds.toObjectId(commit);
        // Absent commits yield null; the found commit is converted together with the cached
        // worktree state.
        RevCommit rawCommit = findCommit(getRepository(), objectId);
        if (rawCommit == null) {
            return null;
        }
        return toCommitInfo(rawCommit);
    }

    private @NotNull CommitInfo toCommitInfo(@NotNull RevCommit rawCommit) {
        return CommitInfoFactory.create(rawCommit, this.worktreeState);
    }

    /**
     * If {@code path} is a submodule, returns the ID of the current commit, else returns null.
     *
     * @param path
     *          The repo-local path of the module
     * @return The id of the current id of the module or null
     */
    public @Nullable CommitId getGitlinkAt(@NotNull FilePath path) {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        // Reads a refreshed index, so the answer reflects the latest index file. A bare repository
        // gives null.
        IndexFile indexFile = getIndex(true);
        if (indexFile == null) {
            return null;
        }

        DirCacheEntry entry = indexFile.getEntries().getEntry(path, IndexStage.DEFAULT);
        // Only a default-stage entry with gitlink mode counts; conflicted or regular entries give
        // null.
        if (entry == null || entry.getFileMode() != FileMode.GITLINK) {
            return null;
        }

        return ObjectIds.toCommitId(entry.getObjectId());
    }

    public StatusQuery newStatusQuery(StatusFilter filter) {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        // The query works on the cached repository.
        return new StatusQueryImpl(getRepository(), filter);
    }

    public boolean hasWorkTree() {
        // False for bare admin areas and for work trees equal to the admin directory.
        return this.adminArea.workTree != null;
    }

    /* Find the path of {@code path} at {@code revision} */
    @SneakyThrows
    public @NotNull FilePath findPathInRevision(@NotNull FilePath path, @NotNull RevisionSpec revision) {

        /* Absolute paths are returned unmodified */
        if (path.isAbsolute()) {
            // Absolute paths are returned unchanged, without resolving any revision.
            return path;
        }

        /* Resolve commit */
        CommitId commitId = resolveRevision(revision);
        if (commitId == null) {
            throw new RepositoryException("Could not resolve '" + revision + "'.");     //NON-NLS
        }
        Repository repo = getRepository();

        /* Iterate over all existing paths of the revision, with a treewalk */
        try (TreeWalk treeWalk = new TreeWalk(repo); RevWalk revWalk = new RevWalk(repo)) {

            RevCommit gitCommit = revWalk.parseCommit(ObjectIds.toObjectId(commitId));
            treeWalk.addTree(gitCommit.getTree());
            // A recursive walk reports only file entries, so only file paths can match exactly.
            treeWalk.setRecursive(true);

            /* Return the path if it exists, else collect paths whose last segment matches */
            List<FilePath> matchingPaths = new ArrayList<>();
            for (;;) {
                if (!treeWalk.next()) {
                    break;
                }
                FilePath current = FilePath.of(treeWalk.getPathString());
                // Any variant of the current entry that equals `path` returns the requested `path`
                // itself, not the entry's own spelling.
                if (FileUtils.getVariants(current).contains(path)) {
                    return path;
                }

                /* Store potential matches */
                if (FileUtils.getVariants(current.getLastSegment()).contains(path.getLastSegment())) {
                    matchingPaths.add(current);
                }
            }

            /* Is there a matching path? */
            if (matchingPaths.size() > 0) {
                // With several candidates, the first in tree-walk order wins.
                return matchingPaths.get(0);
            }

        } catch (IOException e) {
            throw new RepositoryException(e);
        }

        /* File or folder was not found in that revision */
        throw new RepositoryException("Path '" + path + "' not found at " + revision.getDisplayName() + ".");       //NON-NLS
    }

    public @Nullable PersonInfo getPersonIdent() {
        Repository repo = getRepository();
        try {
            // JGit builds the identity from the repository's user configuration; an `IOException`
            // is logged and gives null.
            return PersonInfo.of(new PersonIdent(repo));
        } catch (IOException e) {
            LOG.warn(e.getMessage());
            return null;
        }
    }

    public StoredConfig getConfig() {
        return getStoredConfig(getRepository());
    }

    public boolean isBareRepo() {
        // With no work tree the repository is treated as bare without opening it. A
        // `RepositoryException` while opening gives false.
        if (!hasWorkTree()) {
            return true;
        }
        try {
            return getRepository().isBare();
        } catch (RepositoryException ex) {
            return false; // invalid repo
        }
    }

    @SneakyThrows
    public @NotNull CommitId resolveObjectName(@NotNull String name) {
        try {
            // The name must parse as hex. An invalid string, an ambiguous prefix (JGit throws an
            // `IOException` subtype) or no match all end as `RepositoryException`.
            AbbreviatedObjectId abbreviated = AbbreviatedObjectId.fromString(name);
            ObjectId resolved = getRepository().resolve(abbreviated.name());
            if (resolved == null) {
                throw new RepositoryException("Could not find commit for " + name);
            }
            return ObjectIds.toCommitId(resolved);
        } catch (IllegalArgumentException | IOException e) {
            throw new RepositoryException("Could not find commit for " + name, e);
        }
    }

    /**
     * Lookup commits by full commit id or prefix and add to {@code range}.
     *
     * @param name
     *          Commit object name or abbreviated SHA-1
     * @param range
     *          The set of commits to add to
     */
    @SneakyThrows
    public void addResolvedCommits(@NotNull String name, Collection<CommitId> range) {
        // Every id the reader matches to the prefix is added, so `range` may grow by zero, one or
        // several entries. A malformed name or an IO failure throws.
        try {
            AbbreviatedObjectId abbreviated = AbbreviatedObjectId.fromString(name);
            try (ObjectReader objectReader = getRepository().newObjectReader()) {
                for (ObjectId id : objectReader.resolve(abbreviated)) {
                    range.add(ObjectIds.toCommitId(id));
                }
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new RepositoryException("Could not find commit for " + name, e);
        }
    }

    @SneakyThrows
    private @Nullable CommitId resolveRefCommit(@NotNull String revName) {
        Repository repo = getRepository();
        try {
            Ref ref = repo.findRef(revName);
            if (ref == null) {
                return null;
            }
            return RefResolver.resolveRef(repo, ref);
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    @SneakyThrows
    private @Nullable String readStateFile(@NotNull String name) {
        // Reads the file as UTF-8 and joins its lines with `\n`, so CRLF endings become LF.
        // Returns null when the file is absent.
        Preconditions.checkNotNull(this.adminArea.adminDir);
        File file = new File(this.adminArea.adminDir, name);
        if (!file.isFile()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // The separator is added only after a non-empty buffer, so leading blank lines
                // vanish: lines `""`, `x` give `x`.
                if (sb.length() > 0) {
                    sb.append("\n");        //NON-NLS
                }
                sb.append(line);
            }
        } catch (IOException e) {
            throw new RepositoryException(e);
        }

        /* Fixup trailing newline */
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    private void writeStateFile(@Nullable String fileContent, @NotNull String name) throws RepositoryException {
        Preconditions.checkNotNull(this.adminArea.adminDir);
        File file = new File(this.adminArea.adminDir, name);

        /* Remove file */
        if (fileContent == null) {
            // A null content deletes the file; the result of `delete` is not checked.
            file.delete();
            return;
        }

        /* Write file */
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            // Overwrites the file. `println` appends the platform line separator, which
            // `readStateFile` strips again when reading.
            writer.println(fileContent);
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    private static @NotNull FileRepository openFileRepository(
        @NotNull AdminArea adminArea, @NotNull FS fs
    ) throws IOException {
        // A null work tree opens the repository as bare. The caller owns the returned repository
        // and must close it.
        FileRepositoryBuilder fileRepositoryBuilder = new FileRepositoryBuilder();
        fileRepositoryBuilder.setFS(fs);
        fileRepositoryBuilder.setGitDir(adminArea.adminDir);
        fileRepositoryBuilder.setWorkTree(adminArea.workTree);
        return new FileRepository(fileRepositoryBuilder.setup());
    }

    /**
     * Read file and trim it.
     *
     * @param file
     *          The file to read the file from
     * @return The trimmed content
     * @throws IOException If the file doesn't exist
     */
    private static String readFileTrimmed(File file) throws IOException {
        // A missing file throws, which `resolveAdminAreaFor` passes on as an `IOException`.
        if (!file.isFile()) {
            throw new IOException("File '" + file + "' does not exist.");         //NON-NLS
        }
        return new String(IoUtils.readFile(file), StandardCharsets.UTF_8).trim();
    }

    /**
     * A .git file points to a common git-dir in this form: {@code gitdir: path-to-git-dir}. The path may be relative.
     *
     * @param dotGit
     *          The file
     * @return The path of git-dir from a .git file, or null if the format is invalid
     */
    private static @Nullable File parseGitFile(File dotGit) {

        /* Read the first line */
        try {
            // Any failure below, whether a missing file, a read error or an invalid path, ends as
            // null and never as an exception.
            if (!dotGit.isFile()) {
                return null;
            }
            String line;
            try (BufferedReader reader = new BufferedReader(new FileReader(dotGit))) {
                line = reader.readLine();
            }
            if (line == null) {
                return null;
            }

            /* Split at : */
            if (!line.startsWith("gitdir:")) {                    //NON-NLS
                return null;
            }

            /* The rest is the path */
            String path = PathParser.parse(line.substring("gitdir:".length()));
            // The text after the prefix goes through `PathParser`; a null result rejects the file.
            if (path == null) {
                return null;
            }

            /* Try to resolve path */
            return resolvePath(dotGit.getParentFile(), path);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Whether the repository represented by admin area {@code adminArea} has an object database.
     *
     * @param adminArea        the admin area of the repository to check
     * @return true if there is an object database, false otherwise
     */
    private static boolean hasObjectDb(@NotNull AdminArea adminArea, @NotNull FS fs) {
        try {

            /* Work dir must exist */
            if (adminArea.workTree != null && !adminArea.workTree.isDirectory()) {
                return false;
            }

            // Opens and closes a full repository just to ask whether its object database exists.
            try (Repository repository = openFileRepository(adminArea, fs)) {
                boolean exists = repository.getObjectDatabase().exists();
                if (!exists) {
                    LOG.debug("objectdb does not exist.");
                }
                return exists;
            }

        } catch (IOException e) {
            LOG.debug(e.getMessage(), e);
            return false;
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    private static boolean isBareDir(@NotNull File adminDir, @NotNull FS fs) {
        try {
            FileRepositoryBuilder builder = new FileRepositoryBuilder();
            builder.setGitDir(adminDir);
            builder.setFS(fs);
            builder = builder.setup();
            return builder.isBare();
        } catch (IOException e) {
            return false;
        }
    }

    private static AdminArea resolveAdminArea(@NotNull File workTreeDir, @NotNull FS fs) throws IOException, RepositoryException {
        // Locates the admin directory first; throws `RepositoryException` if there is none.
        return resolveAdminAreaFor(workTreeDir, resolveAdminDir(workTreeDir), fs);
    }

    /**
     * A `commondir` file marks a linked worktree's admin directory. Its `gitdir` file must point
     * back to this work tree. For example, with admin `/main/.git/worktrees/wt`, `commondir`
     * `../..` gives `/main/.git`, and `gitdir` `/wt/.git` has parent `/wt`, which must equal
     * `workTreeDir`.
     */
    private static @NotNull AdminArea resolveAdminAreaFor(
        @NotNull File workTreeDir, File adminDir, @NotNull FS fs
    ) throws IOException, RepositoryException {

        /* check worktree */
        File commonDirFile = new File(adminDir, "commondir");
        if (commonDirFile.isFile()) {
            File commonDir = resolvePath(adminDir, readFileTrimmed(commonDirFile));
            String path = readFileTrimmed(new File(adminDir, "gitdir"));
            if (!".git".equals(path)) {
                // A relative `gitdir` value is resolved against the common directory's parent. The
                // exact value `.git` skips this comparison.
                File dir = resolvePath(commonDir.getParentFile(), path).getParentFile();
                if (!Objects.equals(workTreeDir, dir) &&
                    !Objects.equals(workTreeDir.getCanonicalFile(), dir)) {
                    throw new RepositoryException("gitDir for " + adminDir + " does not point back to " + workTreeDir + " but to "+dir);
                }
            }
            return new AdminArea(adminDir, workTreeDir);
        } else {

            // With no `commondir`, the work tree is null when it equals the admin directory or
            // when the builder reports the repository bare. `isBareDir` runs only when the two
            // directories differ.
            File workTree = Objects.equals(workTreeDir, adminDir) || isBareDir(adminDir, fs) ? null : workTreeDir;
            return new AdminArea(adminDir, workTree);
        }
    }
}
