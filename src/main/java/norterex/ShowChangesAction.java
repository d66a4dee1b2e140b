/*
 * Opens diff views for the files chosen in a FilesContext, or for all of its files when none are
 * chosen. Files are kept only if they belong to the working tree or index group and
 * FileChange.getFile returns non-null for them. showChanges first lets the ignore list act on the
 * repository root, then asks FileCountConfirmation to confirm the file count, and only then calls
 * openChanges. openChanges picks the layout. A single modified working-tree file is compared with
 * the file on disk. Two files may form one pair, or a dialog may ask how to compare them. Any
 * other count gets one diff per file. Every path ends in changeViewer.show with a DiffRequest.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ShowChangesAction extends ContextAction<FilesContext> {
    private final GitRepository repository;

    final ChangeViewer changeViewer;
    final UiContext context;
    final DiffConfig diffConfig;
    private final IgnoreList ignoreList;
    final Settings settings;
    private final ErrorHandler owner;
    final DiffOptions options;

    public ShowChangesAction(
        GitRepository repository,
        FilesContext filesContext,
        ChangeViewer changeViewer,
        UiContext context,
        DiffConfig diffConfig,
        IgnoreList ignoreList,
        Settings settings,
        ErrorHandler owner,
        @NotNull DiffOptions options
    ) {
        super(filesContext);

        this.repository = repository;
        this.changeViewer = changeViewer;
        this.context = context;
        this.diffConfig = diffConfig;
        this.ignoreList = ignoreList;
        this.settings = settings;
        this.owner = owner;
        this.options = options;

        // Runs last, after every field has been assigned.
        update();
    }

    @Override
    protected boolean canShowChanges(@NotNull FilesContext filesContext) {
        // A root matched by the ignore list enables the action even when no viewable files remain.
        if (this.ignoreList.matches(filesContext.getRepositoryState().getRootDirectory())) {
            return true;
        }

        return getChangedFiles(filesContext).size() > 0;
    }

    @Override
    protected void showChanges(@NotNull final FilesContext filesContext) {
        // When process returns true for the root, nothing is opened.
        if (this.ignoreList.process(filesContext.getRepositoryState().getRootDirectory())) {
            return;
        }

        final List<FileChange> changed = getChangedFiles(filesContext);

        // Filtering can leave nothing, even after falling back to all files.
        if (changed.isEmpty()) {
            return;
        }

        // Read now, before confirmation, so the deferred callback uses these values; the
        // RepositoryRoot is passed on as the ChangesUpdateListener.
        RepositoryRoot updater = filesContext.getRepositoryRoot(false);
        boolean workingTree = filesContext.getViewSource(false) == ViewSource.WORKING_TREE;

        // openChanges runs only from this callback, after the user confirms the count.
        FileCountConfirmation.runIfConfirmed(
            changed.size(),
            "Show Changes",
            "show changes for",
            "Show Changes",
            () -> openChanges(changed, updater, workingTree),
            this.owner
        );
    }

    private void openChanges(
        @NotNull List<FileChange> changedFiles,
        @NotNull ChangesUpdateListener changesUpdateListener,
        boolean workingTree
    ) {
        // A single working-tree file with a matching index entry is compared against the file itself.
        if (changedFiles.size() == 1 && workingTree) {
            GitIndex currentIndex = this.repository.getIndex();
            if (currentIndex != null) {
                FileChange first = changedFiles.get(0);
                FilePath filePath = first.getPath();
    
                // The index is looked up by the file's current path.
                IndexEntry indexEntry = currentIndex.getEntry(filePath);
                if (indexEntry != null && indexEntry.getState() == IndexEntryState.MODIFIED && indexEntry.getType() == IndexEntryType.FILE) {
                    // The left side comes from the old revision and may be null; the right side is
                    // the file on disk.
                    DiffSide side1 = createDiffSide(first, true);
                    DiffSide side2 = DiffSide.forFile(filePath);
                    List<Pair<DiffSide, DiffSide>> diffSides = Collections.singletonList(new Pair<>(side1, side2));

                    changeViewer.show(new DiffRequest(diffSides, diffConfig, changesUpdateListener, true, this.context, this.settings, this.options));
                    return;
                }
            }
        }

        // Two files may be shown as one compare against each other.
        if (changedFiles.size() == 2) {
            FileChange change1 = changedFiles.get(0);
            FileChange change2 = changedFiles.get(1);

            ChangeType changeKind1 = change1.getChangeType();
            ChangeType changeKind2 = change2.getChangeType();

            // Example: [ADDED, MODIFIED] opens the modified file on the left against the added one
            // on the right. When both or neither are ADDED, control falls through.
            if (changeKind1 == ChangeType.ADDED && changeKind2 != ChangeType.ADDED) {
                openPair(change2, change1, changesUpdateListener, this.options);
                return;
            }

            if (changeKind1 != ChangeType.ADDED && changeKind2 == ChangeType.ADDED) {
                openPair(change1, change2, changesUpdateListener, this.options);
                return;
            }

            // With exactly one removed file, it goes on the left and the other file supplies the
            // right side.
            boolean oneRemoved = (changeKind1 == ChangeType.REMOVED) != (changeKind2 == ChangeType.REMOVED);

            if (oneRemoved) {
                openPair(
                    changeKind1 == ChangeType.REMOVED ? change1 : change2,
                    changeKind1 == ChangeType.REMOVED ? change2 : change1,
                    changesUpdateListener,
                    this.options
                );
                return;
            }

            // Reached when neither file is ADDED and neither or both are REMOVED, for example two
            // MODIFIED files. The handler receives both changes and the full list, so either
            // choice can be carried out.
            ConfirmationDialog dialog = new ConfirmationDialog(
                "sgLogCompareSelectedFilesAgainstEachOther",
                "Compare",
                "Do you want to compare the selected files against each other?",
                "You may compare the selected files against each other"
                    + " or open up two separate compares for each file against its previous state.",
                "Compare With Each Other",
                "Compare Separately",
                true,
                false,
                this.owner
            );
    
            dialog.show(
                new CompareChoiceHandler(
                    this,
                    changesUpdateListener,
                    change1,
                    change2,
                    changedFiles
                )
            );
        } else {
            // Covers one file not handled above, and three or more files; an empty list never
            // reaches here because showChanges returns first.
            openChangeList(changedFiles, changesUpdateListener, this.options);
        }
    }

    void openChangeList(
        @NotNull List<FileChange> changedFiles,
        @NotNull ChangesUpdateListener changesUpdateListener,
        @NotNull DiffOptions options
    ) {
        // Each file becomes an old-versus-new pair; the single-item flag is true only for exactly
        // one file.
        List<Pair<DiffSide, DiffSide>> changes = new ArrayList<>();
        for (FileChange changedFile : changedFiles) {
            DiffSide side1 = createDiffSide(changedFile, true);
            DiffSide side2 = createDiffSide(changedFile, false);
            changes.add(new Pair<>(side1, side2));
        }

        changeViewer.show(new DiffRequest(changes, diffConfig, changesUpdateListener, changedFiles.size() == 1, this.context, this.settings, options));
    }

    void openPair(
        FileChange change1,
        FileChange change2,
        @NotNull ChangesUpdateListener changesUpdateListener,
        @NotNull DiffOptions options
    ) {
        // change1 uses its old side only when it was removed, otherwise its new side; change2
        // always uses its new side. Example: REMOVED a and ADDED b give old a against new b.
        DiffSide side1 = createDiffSide(change1, change1.getChangeType() == ChangeType.REMOVED);
        DiffSide side2 = createDiffSide(change2, false);

        List<Pair<DiffSide, DiffSide>> diffSides = Collections.singletonList(new Pair<>(side1, side2));

        changeViewer.show(new DiffRequest(diffSides, this.diffConfig, changesUpdateListener, true, this.context, this.settings, options));
    }

    private static List<FileChange> getChangedFiles(
        @NotNull FilesContext filesContext
    ) {
        List<FileChange> changedFiles = filesContext.getSelectedFiles();

        if (changedFiles.size() == 0) {
            changedFiles = filesContext.getAllFiles();
        }

        List<FileChange> result = new ArrayList<>();
        // Iterates over a copy of the context's list, and keeps only viewable entries.
        for (FileChange changedFile : new ArrayList<>(changedFiles)) {
            if (isViewable(changedFile)) {
                result.add(changedFile);
            }
        }

        return result;
    }

    private static boolean isViewable(
        @Nullable FileChange changedFile
    ) {
        if (changedFile == null) {
            return false;
        }

        ChangeGroup changeGroup = changedFile.getGroup();
        // Only working-tree and index changes can be shown.
        if (changeGroup != ChangeGroup.WORKING_TREE && changeGroup != ChangeGroup.INDEX) {
            return false;
        }
    
        // Changes for which FileChange.getFile returns null are left out.
        return FileChange.getFile(changedFile) != null;
    }

    @Nullable
    private static DiffSide createDiffSide(
        FileChange changedFile,
        boolean oldRevision
    ) {
        Revision diffRevision;
        FilePath diffPath;

        if (oldRevision) {
            diffRevision = changedFile.getOldRevision();
            diffPath = changedFile.getOldPath();
        } else {
            diffRevision = changedFile.getNewRevision();
            diffPath = changedFile.getPath();
        }

        // Returns null if either the revision or the path for the chosen side is missing.
        if (diffRevision != null && diffPath != null) {
            DiffSource mode = null;
            // HEAD, INDEX and WORKING_TREE are matched by identity; a commit revision uses its
            // commit id, and any other revision type throws.
            if (diffRevision == Revision.HEAD) {
                mode = DiffSource.HEAD;
            } else if (diffRevision == Revision.INDEX) {
                mode = DiffSource.INDEX;
            } else if (diffRevision == Revision.WORKING_TREE) {
                mode = DiffSource.WORKING_TREE;
            } else if (diffRevision instanceof CommitRevision) {
                mode = DiffSource.ofCommit(((CommitRevision) diffRevision).getCommitId());
            } else {
                throw new ShouldNotHappenException();
            }
    
            return new DiffSide(mode, diffPath, false);
        }

        return null;
    }
}
