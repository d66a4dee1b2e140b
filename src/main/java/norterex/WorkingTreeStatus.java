package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status of submodule paths. pathMap maps each recorded key to its path, and stateMap maps it to
 * an Pair. Both are filled for the same paths.
 */
class WorkingTreeStatus
{
	private static final Logger LOG = LogFactory.getLogger("norterex.status");

	/**
	 * Gitlink entries from localTree are processed first. Entries from submodules then overwrite
	 * any status for the same path.
	 */
	public static WorkingTreeStatus create(@NotNull RepositoryHost host,
	                                       @Nullable LocalTree localTree,
	                                       @Nullable SubmoduleStatuses submodules,
	                                       boolean recordParents)
	  throws RepositoryException
	{
		// collect repository files in order to tell dir/file status
		RepositoryFiles repositoryFiles = new RepositoryFiles(host.getRootDir());

		// an empty map is also used if there are no submodules
		PathMap pathMap = new PathMap(recordParents);
		PathMap stateMap = new PathMap(recordParents);
		if (localTree != null)
		{
			PathStrategy strategy = recordParents ? new ParentPathStrategy() : PathStrategy.DEFAULT;
			PathSet unstagedPaths = new PathSet(strategy);
			PathSet untrackedPaths = new PathSet(strategy);
			StageStatus stageStatus;
			// A stage status that fails to load is logged and treated as empty, so the gitlink
			// status is still computed.
			try
			{
				stageStatus = StageStatus.load(host, null);
			}
			catch (RepositoryException e)
			{
				LOG.error(e);
				stageStatus = StageStatus.empty();
			}
			// Holds each path's ignore value, passed to computeStatus as ignore. The value
			// "all" skips the tree comparison there.
			Map<RepoPath, String> ignoreValues = new HashMap<RepoPath, String>();
			for (StageEntry pathInfo : stageStatus.getEntries())
			{
				ignoreValues.put(pathInfo.getPath(), pathInfo.getIgnore());
				if (pathInfo.isUnstaged())
					unstagedPaths.add(pathInfo.getPath());
				if (pathInfo.isUntracked())
					untrackedPaths.add(pathInfo.getPath());
			}

			for (GitlinkEntry submodule : listGitlinks(localTree))
			{
				RepoPath path = submodule.getPath();
				pathMap.put(path, path);

				stateMap.put(path, computeStatus(path, localTree, repositoryFiles,
				  unstagedPaths, untrackedPaths, ignoreValues.get(path)));
			}
		}

		// overwrite status for existing submodules
		if (submodules != null)
		{
			for (RepoPath moduleDir : submodules.getPaths())
			{
				pathMap.put(moduleDir, moduleDir);
				stateMap.put(moduleDir, computeSubmoduleStatus(moduleDir, submodules));
			}
		}

		// True only when at least one submodule path was added from submodules.
		boolean extraEntries = submodules != null && submodules.getPaths().size() > 0;
		return new WorkingTreeStatus(pathMap, stateMap, recordParents, extraEntries);
	}

	private final PathMap pathMap;
	private final PathMap stateMap;
	private final boolean useParentPath;
	private final boolean extraEntries;

	private WorkingTreeStatus(PathMap pathMap, PathMap stateMap, boolean useParentPath, boolean extraEntries)
	{
		this.pathMap = pathMap;
		this.stateMap = stateMap;
		this.useParentPath = useParentPath;
		this.extraEntries = extraEntries;
	}

	public Set<RepoPath> getPaths()
	{
		// Returns a copy, so callers may modify it.
		return new HashSet<RepoPath>(pathMap.getValues());
	}

	public boolean isPathChanged(@NotNull RepoPath path)
	{
		return stateMap.contains(path);
	}

	@Nullable
	public Pair getStatus(@NotNull RepoPath path)
	{
		return (Pair) stateMap.get(path);
	}

	/**
	 * Returns one entry per first segment below the prefix, so deeper paths collapse into their
	 * top-level child. With useParentPath the match runs against the parent of parentPath, but
	 * results are still joined onto parentPath.
	 */
	@NotNull
	public Set<RepoPath> getChildren(@NotNull RepoPath parentPath)
	{
		// stateMap and pathMap are filled together, so an empty stateMap means no keys to scan.
		if (stateMap.isEmpty())
			return Collections.emptySet();

		RepoPath prefix = useParentPath ? parentPath.getParent() : parentPath;

		Set<RepoPath> res = new HashSet<RepoPath>();
		for (RepoPath path : pathMap.getKeys())
		{
			RepoPath subpath = path.relativeTo(prefix);
			if (subpath != null && !subpath.isEmpty())
			{
				// look up the path recorded for this key
				path = Checks.notNull((RepoPath) pathMap.get(path));
				// take the first segment below the prefix and resolve it against parentPath
				RepoPath firstSegment = Checks.notNull(Checks.notNull(path.relativeTo(prefix)).getFirstSegment());
				res.add(RepoPath.join(parentPath, firstSegment));
			}
		}
		return res;
	}

	public boolean hasExtraEntries()
	{
		return extraEntries;
	}

	/**
	 * change is null without a tree entry, and UNCHANGED when ignore is "all". A non-directory
	 * gives NO_DIRECTORY. A directory without a repository gives NOT_INITIALIZED if not unstaged,
	 * MODIFIED if unstaged but tracked, and NO_HEAD if unstaged and untracked. A directory holding
	 * a repository gives SWITCHED when the comparison reports a difference, and OK otherwise.
	 */
	@NotNull
	private static Pair computeStatus(@NotNull RepoPath path,
	                                           @NotNull LocalTree localTree,
	                                           @NotNull RepositoryFiles repositoryFiles,
	                                           @NotNull PathSet unstagedPaths,
	                                           PathSet untrackedPaths,
	                                           @Nullable String ignore)
	  throws RepositoryException
	{
		File file = repositoryFiles.getFile(path);
		FileInfo fileInfo = FileInfo.of(file, path);

		TreeEntry fileEntry = localTree.getNode(path).getEntry(false);

		TreeChange change = fileEntry != null ? (!"all".equals(ignore) ? LocalTree.stateOf(fileEntry) : TreeChange.UNCHANGED) : null;

		ModuleDirState status;
		if (fileInfo.getKind() == FileKind.DIR)
		{
			if (GitRepository.detect(file) == null)
			{
				// no repository found in the directory
				if (!unstagedPaths.contains(path))
				{
					status = ModuleDirState.NOT_INITIALIZED;
				}
				else if (!untrackedPaths.contains(path))
				{
					// the path is modified but not untracked
					status = ModuleDirState.MODIFIED;
				}
				else
				{
					status = ModuleDirState.NO_HEAD;
				}
			}
			else
			{
				// the directory holds a repository
				TreeDifference difference = null;
				if (fileEntry != null && !"all".equals(ignore))
				{
					CompareContext compareContext = new CompareContext();
					WorkingTreeFile workingTreeFile = new WorkingTreeFile(fileInfo, compareContext);
					difference = localTree.compare(fileEntry, workingTreeFile, CompareOptions.DEFAULT);
				}
				if (difference != null)
				{
					status = ModuleDirState.SWITCHED;
				}
				else
				{
					status = ModuleDirState.OK;
				}
			}
		}
		else
		{
			// the path is not a directory
			status = ModuleDirState.NO_DIRECTORY;
		}

		return new Pair(change, status);
	}

	/**
	 * The path must be among submodules.getPaths(), or Checks.notNull fails. change stays null for
	 * URL_MISMATCH and UNKNOWN, and any unlisted state throws.
	 */
	@NotNull
	private static Pair computeSubmoduleStatus(@NotNull RepoPath path, SubmoduleStatuses submodules)
	{
		SubmoduleStatus submoduleStatus = Checks.notNull(submodules.getStatus(path));

		SubmoduleState status = submoduleStatus.getState();

		TreeChange change = null;
		ModuleDirState state;
		if (status == SubmoduleState.OK)
		{
			change = TreeChange.UNCHANGED;
			state = ModuleDirState.OK;
		}
		else if (status == SubmoduleState.URL_MISMATCH)
		{
			state = ModuleDirState.URL_MISMATCH;
		}
		else if (status == SubmoduleState.SWITCHED)
		{
			change = TreeChange.UNCHANGED;
			state = ModuleDirState.SWITCHED;
		}
		else if (status == SubmoduleState.NOT_INITIALIZED)
		{
			change = TreeChange.UNCHANGED;
			state = ModuleDirState.NOT_INITIALIZED;
		}
		else if (status == SubmoduleState.NO_HEAD)
		{
			change = TreeChange.UNCHANGED;
			state = ModuleDirState.NO_HEAD;
		}
		else if (status == SubmoduleState.UNKNOWN)
		{
			state = ModuleDirState.UNKNOWN;
		}
		else
		{
			throw new ShouldNotHappenException();
		}

		return new Pair(change, state);
	}

	/**
	 * Collects entries that are a gitlink on either side, so added, removed and kept submodules
	 * are all listed. The filter is checked only for gitlink entries.
	 */
	private static List<GitlinkEntry> listGitlinks(LocalTree localTree)
	{
		final ArrayList<GitlinkEntry> list = new ArrayList<GitlinkEntry>();
		final EntryFilter filter = localTree.getFilter();
		localTree.forEachEntry(entry -> {
			ObjectId oldId = entry.getOldId();
			ObjectId newId = entry.getNewId();
			RepoPath path = entry.getPath();

			// && binds tighter than ||, so each side pairs its id check with its own mode.
			if (oldId != null && entry.getOldMode() == FileMode.GITLINK ||
			    newId != null && entry.getNewMode() == FileMode.GITLINK)
			{
				if (!filter.accepts(path))
					return;

				list.add(new GitlinkEntry(path));
			}
		});
		return list;
	}
}
