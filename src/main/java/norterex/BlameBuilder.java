/*
 * Computes line-by-line blame for one file by walking its commit history with JGit and crediting
 * each line to the revision that introduced it. annotate opens the repository, checks that the
 * path is a file, runs computeBlame and wraps the result in an AnnotationModel. computeBlame walks
 * one chain of commits per BlameRoot, and each extra parent of a merge becomes a new root queued
 * at the front, so the newest root is walked next. A walk that reaches a commit already recorded
 * at the same path stops and links to that fork point. mergePending then resolves pending merge
 * roots in queue order, copying line origins from the fork or mapping lines back into the revision
 * they branched from.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.MutableObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameBuilder {

	// One format per thread: blames run on several threads, and a format formats on one at a time.
	private static final ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
	private static final Logger log = LogFactory.getLogger("norterex.annotate.generator");

	/**
	 * Returns null only when computeBlame returns null. The model is built through
	 * ThreadChecker.invoke and labelled with the path, plus "@" and the short id when a base
	 * revision is given.
	 */
	@Nullable
	public static AnnotationModel annotate(
		@NotNull RepositoryFile file,
		@Nullable CommitId baseRevision,
		@NotNull AnnotationCache annotationCache,
		@NotNull Reporter report,
		@NotNull StatusText statusText,
		@NotNull CancelMonitor monitor,
		@NotNull ErrorHandler errorHandler)
		throws RepositoryException {
		log.info("Annotate " + file);
		final RepositoryOpener repositoryCache = annotationCache.getRepositoryCache();
		LineStructure structure;
		// Try-with-resources closes the environment before the model is built, and also when the
		// type check or the blame throws.
		try (ClientEnvironment environment = repositoryCache.open(file
			.getRootDirectory(), 0, false, errorHandler)) {
			GitRepository repository = environment.getGitRepository();
			// Directories, missing paths and other non-file entries at the base revision (HEAD
			// when it is null) are rejected before any history walk.
			if (FileTypes.getType(repository, file.getPath(), baseRevision) != FileType.FILE) {
				throw new RepositoryException(file
					.getPath() + " is no file at commit " + (baseRevision != null ? "start" : "HEAD"));
			}

			// The blame runs while the environment is open, using its JGit repository and worktree
			// state.
			structure = new BlameBuilder(repository.getRepository(), repository.getWorktreeState())
				.computeBlame(file.getPath(), baseRevision, statusText, monitor);
		}

		if (structure == null) {
			return null;
		} else {
			String gitExecutable = GitExecutables.resolve(file, repositoryCache.getGitManager(false, errorHandler).getGitExecutable());
			return ThreadChecker.invoke(() -> new AnnotationModel(file, report, structure, Label.create(file
			.getPath().getPathString() + (baseRevision != null ? "@" + CommitIds.toShortString(baseRevision) : "")), annotationCache, gitExecutable));
		}
	}

	private final Repository repository;
	/**
	 * Optional worktree state passed to every FileDiffer; may be null.
	 */
	private final WorktreeState revCache;

	public BlameBuilder(Repository repository, @Nullable WorktreeState revCache) {
		this.repository = repository;
		this.revCache = revCache;
	}

	/**
	 * Analyze the history of a file and compute a structure associating revisions with lines.
	 *
	 * @param path        file path
	 * @param startCommit optional initial commit, HEAD if absent
	 * @param statusText  status text
	 * @param monitor     cancellation monitor
	 * @throws RepositoryException if the start commit or the file is missing, or all revisions are binary
	 */
	@SneakyThrows
	@Nullable
	public LineStructure computeBlame(
			@NotNull FilePath path,
			@Nullable CommitId startCommit,
			@NotNull StatusText statusText,
			@NotNull CancelMonitor monitor)
			{
			// @SneakyThrows lets the checked RepositoryException thrown below leave a method that
			// declares no exceptions.
			BlameRoot rootNode;
			// parseCommit results are cast to CommitInfo throughout, which relies on this walk
			// producing CommitInfo objects. An IOException anywhere in the try is rethrown as a
			// RepositoryException.
			try (RevWalk commitFactory = new BlameRevWalk(this, repository)) {
				AnyObjectId commitId =
						startCommit != null ? ObjectIds.toObjectId(startCommit) : repository.resolve(Constants.HEAD);

				CommitInfo commit = (CommitInfo) commitFactory.parseCommit(commitId);
				if (commit == null) {
					throw new RepositoryException("HEAD commit not found.");
				}

				ObjectReader reader = commitFactory.getObjectReader();
				// One TreeWalk is shared by every findPathId call. Each call resets the walk's
				// filter and tree, so lookups must not overlap.
				TreeWalk treeWalk = new TreeWalk(reader);
				treeWalk.setRecursive(true);
				RenameFinder renameDetector = RenameFinder.create(repository);
				// openRoots is the work queue. New merge roots go to its front, so a merge's side
				// branches are walked before roots that were queued earlier.
				List<BlameRoot> openRoots = new LinkedList<>();
				// The starting root has no parent connection. That null marks it in later checks:
				// a missing file is an error only for it, and dumpState climbs to it.
				rootNode = new BlameRoot(commit, path, null);
				openRoots.add(rootNode);
				log.debug("Starting with root " + rootNode);

				// Merge roots that are not merged back yet, the latest added first.
				List<BlameRoot> sortedOpenRoots = new LinkedList<>();
				// Ids of commits already walked. A root whose start commit is in this set is
				// attached to existing lines instead of being walked again.
				Set<CommitId> processed = new HashSet<>();
				// Maps each commit a walk has passed through to its root and revision, so that
				// later roots can stop there.
				Map<CommitId, ForkPoint> allConnectedForks = new HashMap<>();
				// counter counts roots taken from the queue and roots counts roots created;
				// together they give the progress percentage. For example, 3 of 4 shows 75%.
				int counter = 0;
				int roots = 1;

				// Process the roots one after another.
				BlameRoot currentRoot = openRoots.size() > 0 ? openRoots.remove(0) : null;
				while (currentRoot != null) {
					Cancellation.checkCanceled(monitor);
					log.debug("Processing root " + currentRoot + " (path=" + currentRoot.path + ")");

					// The start commit was already walked: the root takes its lines from the
					// revision recorded for its merge commit and leaves the pending list without
					// being walked.
					if (!processed.add(currentRoot.commit.getCommitId())) {
						attachMergeRoot(currentRoot, allConnectedForks);
						log.debug("  Removing root-to-merge " + currentRoot);
						sortedOpenRoots.remove(currentRoot);
						mergePending(sortedOpenRoots, "  ");
						// Only merge roots can reach this branch, because the first root is taken
						// while processed is still empty.
						Preconditions.checkNotNull(currentRoot.parent);
						currentRoot = openRoots.size() > 0 ? openRoots.remove(0) : null;
						counter++;
						continue;
					}
					// The structure is created before the path lookup. So even a root whose file
					// is absent has a non-null structure, which mergePending treats as walked.
					currentRoot.structure = new LineStructure(false);

					PersonIdent personIdent = currentRoot.commit.getCommitterIdent();
					if (personIdent != null) {
						// The percentage uses counter before it is incremented and truncates to an
						// int. For example, counter 1 of 3 roots shows 33.
						statusText.setText(
								Translator.translate("Processing commit") + " " + dateFormat.get().format(personIdent
																					  .getWhen()) + " " + (
										(int) ((double) counter / roots * 100.0)) + "%");
					} else {
						statusText.setText(Translator.translate("Processing") + " " + ((int) ((double) counter / roots * 100.0)) + "%");
					}

					FilePath rootPath = currentRoot.path;
					CommitInfo rootCommit = currentRoot.commit;
					// Null when the path is absent or is not a blob at this root's commit.
					CommitId rootPathId = findPathId(rootCommit, rootPath, treeWalk);
					if (rootPathId != null) {
						// Walk the current commit history.
						FileDiffer differ = new FileDiffer(currentRoot.structure, repository, revCache);
						// Each iteration consumes one step that changed the file. The loop ends
						// when a step has no previous commit or when the walk connects to another
						// root.
						while (rootCommit != null) {
							FilePath currentRootParentPath = Preconditions.checkNotNull(rootPath);
							CommitId currentRootParentPathId = Preconditions.checkNotNull(rootPathId);
							BlameStep step = findBlameStep(
									rootCommit,
									currentRootParentPath,
									currentRootParentPathId,
									processed,
									treeWalk,
									commitFactory,
									renameDetector);

							if (log.isDebugEnabled()) {
								if (step.commit.getParentCommits().length <= 1) {
									if (step.previousCommit == null) {
										log.debug(
												"  First commit (either creation or fork point) at " + step.commit
														.getCommitId() + " (path=" + step.path + ";previousPath=" + step.previousPath + ")");
									} else {
										log.debug("  Change at " + step.commit.getCommitId() + " (path=" + step.path + ";previousPath=" + step.previousPath + ")");
									}
								} else {
									log.debug("  Merge at " + step.commit.getCommitId() + " (path=" + step.path + ";previousPath=" + step.previousPath + ")");
								}
							}

							CommitId stepId = step.commit.getCommitId();
							// The step must describe the tracked blob. findBlameStep carries
							// pathId unchanged through commits where the file did not change.
							Preconditions.checkState(currentRootParentPathId.equals(step.pathId));
							FilePath stepPath = step.path;
							BlameRevision currentRevision = differ.appendCommit(step.commit, stepPath);
							ForkPoint connectedFork = allConnectedForks.get(stepId);
							// Another root already walked this commit, but sharing it counts only
							// when the path matches. A root that reached the commit under a
							// different path keeps walking.
							if (connectedFork != null) {
								BlameRevision connectedRevision = Preconditions.checkNotNull(connectedFork.revision);
								FilePath connectedPath = connectedRevision.getPath();
								if (Objects.equals(connectedPath, stepPath)) {
									if (log.isDebugEnabled()) {
										log.debug("    Connecting " + step.commit + " to " + connectedFork);
									}

									// Connecting ends this walk. The rest of the history belongs
									// to the fork's root, whose revision later supplies the
									// remaining line origins.
									currentRoot.connected =
											new RootConnection(
													connectedFork.root,
													step.commit,
													stepPath,
													connectedRevision);
									break;
								}
								if (log.isDebugEnabled()) {
									log.debug("    Not connecting " + step.commit + " to " + connectedFork + " as path is different: connected=" + connectedPath + ", current=" + stepPath);
								}
							}

							// This put comes after the connection check, so on a path mismatch
							// this root's fork point replaces the earlier one.
							allConnectedForks.put(stepId, new ForkPoint(currentRoot, currentRevision));
							CommitInfo[] stepParents = step.commit.getParentCommits();
							// Parents after the first are each walked as a separate merge root.
							// This loop itself continues with step.previousCommit.
							if (stepParents.length > 1) {
								for (int i = 1; i < stepParents.length; i++) {
									CommitInfo parentCommit =
											(CommitInfo) commitFactory.parseCommit(stepParents[i].getObjectId());
									Rename change =
											renameDetector.findRename(
													parentCommit.getTreeId(), step.commit.getTreeId(), stepPath);

									// If a rename exists between the side parent and the merge,
									// the merge root tracks the source path; otherwise it keeps
									// the merged path.
									FilePath resultPath = change != null ? change.getSourcePath() : stepPath;
									BlameRoot newMergeRoot =
											new BlameRoot(
													parentCommit,
													resultPath,
													new RootConnection(currentRoot, step.commit, stepPath, currentRevision));
									log.debug(
											"    Adding merge root " + newMergeRoot + " (path=" + resultPath + ")");
									// New merge roots go to the front of both lists, so the newest
									// merge root is walked and merged first.
									openRoots.add(0, newMergeRoot);
									currentRoot.mergeRoots.add(newMergeRoot);
									sortedOpenRoots.add(0, newMergeRoot);
									// Raises the progress denominator, so the percentage can drop
									// while merges are being found.
									roots++;
								}
							}

							rootCommit = step.previousCommit;
							rootPath = step.previousPath;
							rootPathId = step.previousPathId;
							Cancellation.checkCanceled(monitor);
						}

						// Only the starting root rejects a history whose revisions are all binary.
						if (currentRoot == rootNode && differ.isAllBinary()) {
							throw new RepositoryException(
									"Can't blame binary files.",
									"All revisions of " + path + " have binary content.");
						}

						RootConnection connectedRoot = currentRoot.connected;
						// True when the walk ran to the start of the file's history rather than
						// connecting to another root.
						boolean isBaseNode = connectedRoot == null;
						differ.finishDiff(isBaseNode);
						if (!currentRoot.structure.hasLines()) {
							log.warn("Empty structure encountered for " + currentRoot.commit.getCommitId());
						}

						// If the fork revision is already fully credited, its origins fill this
						// root's unresolved lines now. Otherwise mergePending does this later.
						if (connectedRoot != null && isFinished(connectedRoot.root, connectedRoot.revision)) {
							copyLineOrigins(currentRoot);
						}

						// A root that has just been walked may unblock merge roots pending in
						// front of the list.
						mergePending(sortedOpenRoots, "    ");
						if (log.isDebugEnabled()) {
							log.debug("  Processed " + currentRoot.commit + ", finished nodes:");
							for (BlameRevision revision : currentRoot.structure.getRevisions()) {
								if (isFinished(currentRoot, revision)) {
									log.debug("    " + revision.getCommitId() + " is finished node.");
								}
							}
						}
					} else {
						// A merge root whose side parent lacks the file keeps its empty structure
						// and is resolved by mergePending.
						if (currentRoot.parent == null) {
							throw new RepositoryException("File '" + currentRoot.path + "' not found");
						}

						// Leave our state unchanged.
						mergePending(sortedOpenRoots, "  ");
					}

					currentRoot = openRoots.size() > 0 ? openRoots.remove(0) : null;
					counter++;
				}

				// Roots still pending after this final pass are reported in a BlameStateException.
				mergePending(sortedOpenRoots, "  ");
				if (!sortedOpenRoots.isEmpty()) {
					throw new BlameStateException(sortedOpenRoots.toString());
				}
			} catch (IOException e) {
				throw new RepositoryException(e);
			}

		// Only the starting root's structure is finished and returned; merge roots contribute
		// through the lines they filled in.
		BlameStructures.finish(rootNode.structure);
		return rootNode.structure;
	}

	/**
	 * Resolves pending merge roots strictly from the front and stops at the first one not ready. A
	 * root is not ready when it has not been walked yet, or when the fork revision it connected to
	 * still has uncredited lines. A resolved root is removed and the next one is tried.
	 */
	private void mergePending(List<BlameRoot> sortedRoots, String context) throws IOException {
		// Check whether we have a finished node.
		while (sortedRoots.size() > 0) {
			BlameRoot mergedRoot = sortedRoots.get(0);
			log.debug(context + "Trying to merge " + mergedRoot);
			if (mergedRoot.structure == null) {
				log.debug(context + "Has no structure.");
				break;
			}

			RootConnection connectedFork = mergedRoot.connected;
			if (connectedFork == null
					|| isFinished(connectedFork.root, connectedFork.revision)) {
				// Merge the relevant root entries.
				log.debug(context + "Merging root-to-merge " + mergedRoot);
				LineMapping lineMapping;
				// A connected root first takes origins from its fork. Then the lines of the merge
				// commit's revision are mapped onto this root's lines.
				if (connectedFork != null) {
					copyLineOrigins(mergedRoot);
					RootConnection parentConnection = Preconditions.checkNotNull(mergedRoot.parent);
					lineMapping =
							LineMapping.compute(
									parentConnection.commit,
									parentConnection.path,
									mergedRoot.commit,
									mergedRoot.path,
									mergedRoot.connected.commit,
									mergedRoot.connected.path,
									repository);
				} else {
					RootConnection parentConnection = Preconditions.checkNotNull(mergedRoot.parent);
					lineMapping =
							LineMapping.compute(
									parentConnection.commit,
									parentConnection.path,
									mergedRoot.commit,
									mergedRoot.path,

									null,
									null,
									repository);
				}

				if (lineMapping == null) {
					// No line mapping: the unresolved lines of the connected revision are assigned
					// to the revision of that line list.
					finishUnmapped(mergedRoot);
				} else {
					// transferLines reads this root's last revision, so every line of that
					// revision must already be credited.
					if (!isFinished(mergedRoot, getLastRevision(mergedRoot))) {
						dumpState(mergedRoot);
						throw new BlameStateException();
					}

					transferLines(mergedRoot, lineMapping);
				}

				sortedRoots.remove(0);
			} else {
				if (log.isDebugEnabled()) {
					log.debug(
							context + "  Is not finished (connected.root=" + connectedFork.root + ";connected.revision=" + connectedFork.revision
									+ ")");
					// Only the first uncredited line of the blocking fork revision is logged.
					RevisionLines lines = connectedFork.root.structure.getLines(connectedFork.revision);

					for (int i = 0; i < lines.size(); i++) {
						BlameLine line = lines.get(i);
						if (line.getRevision() == null) {
							log.debug(context + "    " + line.toString() + " has no revision");
							break;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Used when a merge root starts at a commit that has already been walked. The revision
	 * recorded for its merge commit claims each of its own still uncredited lines. The revision
	 * just before it in the parent's structure must already be finished.
	 */
	private static void attachMergeRoot(BlameRoot mergeRoot, Map<CommitId, ForkPoint> allConnectedForks) {
		RootConnection connected = Preconditions.checkNotNull(mergeRoot.parent);
		BlameRoot connectedParent = connected.root;
		BlameRevision connectedRevision = Preconditions.checkNotNull(allConnectedForks.get(connected.commit.getCommitId()))
																						 .revision;
		LineStructure connectedStructure = connectedParent.structure;
		List<BlameRevision> connectedRevisions = connectedStructure.getRevisions();
		int connectedRevisionIndex = connectedRevisions.indexOf(connectedRevision);
		// Index 0 has no predecessor to check. indexOf returns -1 when the recorded revision is
		// not in this structure, which also skips the check.
		if (connectedRevisionIndex > 0) {
			BlameRevision priorRevision = connectedRevisions.get(connectedRevisionIndex - 1);
			if (!isFinished(connectedParent, priorRevision)) {
				dumpState(mergeRoot);
				throw new BlameStateException();
			}
		}

		RevisionLines connectedLines = connectedStructure.getLines(connectedRevision);
		for (int i = 0; i < connectedLines.size(); i++) {
			BlameLine line = connectedLines.get(i);
			if (line.getRevision() == null) {
				line.setRevision(connectedRevision);
			}
		}

		Preconditions.checkState(isFinished(connectedParent, connectedRevision));
	}

	/**
	 * Takes index 0 of the revision list directly, so an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private static BlameRevision getFirstRevision(BlameRoot root) {
		return root.structure.getRevisions().get(0);
	}

	@NotNull
	private static BlameRevision getLastRevision(BlameRoot root) {
		List<BlameRevision> revisions = root.structure.getRevisions();
		return revisions.get(revisions.size() - 1);
	}

	/**
	 * Compute the next step.
	 *
	 * @param processedCommits Commits already processed
	 * @param renames          rename detection
	 * @return The blame step
	 */
	@NotNull
	private static BlameStep findBlameStep(
			CommitInfo commit,
			FilePath path,
			CommitId pathId,
			Set<CommitId> processedCommits,
			TreeWalk treeWalk,
			RevWalk commitFactory,
			RenameFinder renames) throws IOException
			{
			// Moves back through commits where the tracked blob is unchanged until compareCommit
			// yields a step. Parents are tried in order, and a step without a previous commit is
			// accepted only from the last parent. Each parent the walk moves to is added to
			// processedCommits, and the first parent is added whenever a step is returned.
			CommitInfo[] parents;
			// Parents are read again after moving to a new commit. A commit without parents ends
			// the loop with a creation step that carries the tracked pathId.
			for (parents = commit.getParentCommits(); parents.length != 0; parents = commit.getParentCommits()) {
				CommitInfo mainParent = (CommitInfo) commitFactory.parseCommit(parents[0].getObjectId());

				for (int i = 0; i < parents.length; i++) {
					CommitInfo parent = (CommitInfo) commitFactory.parseCommit(parents[i].getObjectId());
					BlameComparison result =
							compareCommit(commit, path, parent, pathId, treeWalk, renames);
					BlameStep blameResult = result.getStep();
					if (blameResult != null) {
						// For example, take a merge M whose first parent P1 lacks the file and
						// whose second parent P2 has it. P1's step without a previous commit is
						// skipped, and P2 then gives either a change step or a commit to continue
						// from.
						if (blameResult.previousCommit == null && i < parents.length - 1) {
							continue;
						}

						processedCommits.add(mainParent.getCommitId());
						return blameResult;
					}

					// The blob is unchanged in this parent, so the walk continues from it,
					// possibly under a renamed path. break restarts the outer loop with that
					// commit's parents.
					commit = result.getCommit();
					path = result.getPath();
					processedCommits.add(parent.getCommitId());
					break;
				}
			}

			return BlameStep.withoutPrevious(commit, path, pathId);
	}

	/**
	 * Compares one commit with one parent. The same blob means no step: the walk continues from
	 * the parent, or a creation step is made at a parent that has no parents itself. A different
	 * blob at the same path is a change. A missing path is a rename if RenameFinder finds one, and
	 * otherwise a creation at the commit. A rename with identical content is treated like an
	 * unchanged blob under the old path.
	 */
	@NotNull
	private static BlameComparison compareCommit(
			CommitInfo commit,
			FilePath path,
			CommitInfo parent,

			CommitId pathId,
			TreeWalk treeWalk,
			RenameFinder renames) throws IOException {
		CommitId parentPathId = findPathId(parent, path, treeWalk);
		CommitInfo[] grandParents = parent.getParentCommits();
		if (pathId.equals(parentPathId)) {
			if (grandParents.length > 0) {
				return new BlameComparison(null, parent, path);
			}

			return new BlameComparison(BlameStep.withoutPrevious(parent, path, parentPathId), null, null);
		} 
		if (parentPathId != null) {
			return new BlameComparison(
					BlameStep.withPrevious(commit, path, pathId, parent, path, parentPathId),
					null,
					null);
		} 

		Rename change =
				renames.findRename(
						parent.getTreeId(),
						commit.getTreeId(),
						path);
		if (change == null) {
				return new BlameComparison(BlameStep.withoutPrevious(commit, path, pathId), null, null);
			}

			FilePath parentPath = change.getSourcePath();
			// checkNotNull requires the rename source to resolve to a blob in the parent tree.
			CommitId newPathId = Preconditions.checkNotNull(findPathId(parent, parentPath, treeWalk));

			if (!pathId.equals(newPathId)) {
				return new BlameComparison(
						BlameStep.withPrevious(commit, path, pathId, parent, parentPath, newPathId),
						null,
						null);
			}
			if (grandParents.length == 0) {
				return new BlameComparison(BlameStep.withoutPrevious(parent, parentPath, newPathId), null, null);
			} else {
				return new BlameComparison(null, parent, parentPath);
			}

	}

	/**
	 * Returns the blob id at exactly this path in the commit's tree, or null when the path is
	 * absent or names something other than a blob. The shared TreeWalk gets a fresh filter and is
	 * reset on each call.
	 */
	@Nullable
	private static CommitId findPathId(
			CommitInfo commit, FilePath path, TreeWalk treeWalk) throws IOException {
		PathFilter filter = PathFilter.create(path.getPathString());
		MutableObjectId objectId = new MutableObjectId();
		treeWalk.setFilter(filter);
		treeWalk.reset(commit.getTreeId());

		while (treeWalk.next()) {
			// isDone is true once the walk stands on the filter's exact path.
			if (filter.isDone(treeWalk)) {
				if (treeWalk.getFileMode(0).getObjectType() != Constants.OBJ_BLOB) {
					return null;
				}

				treeWalk.getObjectId(objectId, 0);
				return ObjectIds.toCommitId(objectId.toObjectId());
			}

			if (treeWalk.isSubtree()) {
				treeWalk.enterSubtree();
			}
		}

		return null;
	}

	/**
	 * Pairs the root's first revision with the fork revision line by line, so both must have the
	 * same line count and the fork must be finished. Only lines without a revision take the fork
	 * line's revision. For example, fork lines [r1, r2] and root lines [null, r5] become [r1, r5].
	 */
	private static void copyLineOrigins(BlameRoot mergedRootNode) {
		RootConnection connected = mergedRootNode.connected;
		BlameRevision firstRevision = getFirstRevision(mergedRootNode);
		RevisionLines mergedRootLines = mergedRootNode.structure.getLines(firstRevision);
		RevisionLines connectedLines =
				connected.root.structure.getLines(connected.revision);
		Preconditions.checkState(mergedRootLines.size() == connectedLines.size());
		Preconditions.checkState(isFinished(connected.root, connected.revision));

		for (int i = 0; i < mergedRootLines.size(); i++) {
			BlameLine line = mergedRootLines.get(i);
			BlameLine connectedLine = connectedLines.get(i);
			if (line.getRevision() == null) {
				line.setRevision(connectedLine.getRevision());
			}
		}
	}

	/**
	 * A revision is finished when each of its lines has a revision. A revision with no lines
	 * counts as finished.
	 */
	private static boolean isFinished(BlameRoot merge, BlameRevision revision) {
		RevisionLines lines = merge.structure.getLines(revision);

		for (int i = 0; i < lines.size(); i++) {
			BlameLine line = lines.get(i);
			if (line.getRevision() == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Fills the uncredited lines of the merge commit's revision in the parent root, using this
	 * merge root's last revision. An unmapped line falls back to the parent revision itself. A
	 * mapped line takes the root line's revision only when BlameLine.matches accepts the pair; a
	 * line that does not match stays uncredited.
	 */
	private static void transferLines(
			BlameRoot rootNode, @NotNull LineMapping lineMapping) {
		RootConnection connected = Preconditions.checkNotNull(rootNode.parent);
		LineStructure connectedStructure = connected.root.structure;
		BlameRevision connectedRevision = connected.revision;
		RevisionLines connectedLines = Preconditions.checkNotNull(connectedStructure.getLines(connectedRevision));
		RevisionLines rootLines = Preconditions.checkNotNull(rootNode.structure.getLines(getLastRevision(rootNode)));
		for (int i = 0, c = connectedLines.size(); i < c; i++) {
			BlameLine line = connectedLines.get(i);
			if (line.getRevision() != null) {
				continue;
			}

			Integer mappedTo = lineMapping.mapLine(i);
			if (mappedTo == null) {
				log.warn(
						"Could not transform "
								+ i
								+ " from "
								+ connected.commit.getCommitId()
								+ " to "
								+ rootNode.commit.getCommitId());
				line.setRevision(connectedLines.getRevision());
			} else {
				int map = mappedTo;

				// The mapped index may equal the line count but must not exceed it. For example,
				// with 10 root lines, index 10 becomes 9 below.
				Preconditions.checkState(map <= rootLines.size());
				if (map == rootLines.size()) {
					// A line mapped beyond the end of the structure is attached to the last line.
					map--;
				}

				BlameLine existing = rootLines.get(map);
				if (BlameLine.matches(line, existing)) {
					line.setRevision(existing.getRevision());
					line.setConnectedRevision(connectedRevision);
				}
			}
		}
	}

	/**
	 * Without a line mapping, every uncredited line of the merge commit's revision is credited to
	 * that revision itself.
	 */
	private static void finishUnmapped(BlameRoot merged) {
		RootConnection connected = Preconditions.checkNotNull(merged.parent);
		RevisionLines connectedLines =
				Preconditions.checkNotNull(
						connected.root.structure.getLines(
								connected.revision));
		for (int i = 0, c = connectedLines.size(); i < c; i++) {
			BlameLine line = connectedLines.get(i);
			if (line.getRevision() == null) {
				line.setRevision(connectedLines.getRevision());
			}
		}
	}

	/**
	 * Climbs parent links to the starting root and logs the whole tree of roots at info level.
	 */
	private static void dumpState(BlameRoot rootNode) {
		log.info("State");

		while (rootNode.parent != null) {
			rootNode = rootNode.parent.root;
		}

		dumpNode(rootNode, 0);
	}

	/**
	 * Logs one root indented by level spaces, then its revisions marked "*" when finished and "-"
	 * otherwise, reversed when the structure is reversed. Merge roots that branch at a revision
	 * are printed under it, four spaces deeper. A connected root's fork is logged last.
	 */
	private static void dumpNode(BlameRoot node, int level) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.pad("", level, ' '));
		sb.append("<");
		sb.append(node.commit.getCommitId());
		sb.append("> ");
		LineStructure structure = node.structure;
		if (structure == null) {
			sb.append("not yet processed");
		} else {
			sb.append(node.structure.getRevisions().size()).append(" revisions");
		}

		log.info(sb.toString());
		// A root that has not been walked has no revisions to list.
		if (structure == null) {
			return;
		} else {
			List<BlameRevision> revisions = new ArrayList<>(structure.getRevisions());
			if (structure.isReversed()) {
				Collections.reverse(revisions);
			}

			Iterator revisionIterator = revisions.iterator();

			while(revisionIterator.hasNext()) {
				BlameRevision revision = (BlameRevision)revisionIterator.next();
				CommitId commit = revision.getCommitId();
				boolean finished = isFinished(node, revision);
				StringBuilder revisionLine = new StringBuilder();
				revisionLine.append(StringUtils.pad("", level, ' '));
				revisionLine.append(finished ? "*" : "-");
				revisionLine.append(commit);
				log.info(revisionLine.toString());
				Iterator mergeIterator = node.mergeRoots.iterator();

				while(mergeIterator.hasNext()) {
					BlameRoot merge = (BlameRoot)mergeIterator.next();
					RootConnection con = Preconditions.checkNotNull(merge.parent);
					if (con.root == node && con.revision.equals(revision)) {
						dumpNode(merge, level + 4);
					}
				}
			}

        	RootConnection connected = node.connected;
			if (connected != null) {
				log.info("" + StringUtils.pad("", level, ' ') + "...  " + connected.revision + "@" + connected.root);
			}

		}
	}
}
