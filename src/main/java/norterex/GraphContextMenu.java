/*
 * Builds the right-click menu for the commit graph from the current selection and from the ref
 * under the cursor, and releases what it built. populateMenu picks one of two layouts. A
 * working-tree or index row gets a short list. Any other row gets the full commit menu, where
 * ref-specific actions replace generic commands when a ref sits under the cursor. Bisect actions
 * it creates collect in a list that keeps growing until disposeMenu disposes and empties it and
 * disposes the history submenu.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphContextMenu implements ContextMenuProvider {
  /**
   * Bisect actions made during populateMenu; disposeMenu disposes each one and clears the list.
   */
  private final List<DisposableAction> disposables = new ArrayList();
  private final CommandRegistry commands;
  private final HistoryMenu historyMenu;
  private final ResourceProvider resources;
  private final AppContext context;
  private final RefActionFactory actionFactory;
  private final boolean reorderEnabled;
  private final LogContext selection;
  private final LogExtensions extensions;

  protected GraphContextMenu(
      LogContext selection,
      @Nullable LogExtensions extensions,
      CommandRegistry commands,
      ResourceProvider resources,
      AppContext context,
      RefActionFactory actionFactory,
      boolean reorderEnabled
  ) {
    this.selection = selection;
    this.extensions = extensions;
    this.commands = commands;
    this.resources = resources;
    this.context = context;
    this.actionFactory = actionFactory;
    this.reorderEnabled = reorderEnabled;

    // One history submenu instance is built here and fills the history entries of every
    // populateMenu call.
    this.historyMenu = new HistoryMenu(selection, context.getRepositoryManager(), resources, context.getSettings());
  }

  @Override
  public void populateMenu(@NotNull Menu menu, @Nullable Point cursor) {
    // A null menu makes reportNull throw IllegalArgumentException before any item is added.
    if (menu == null) {
      reportNull(0);
    }

    // This root gates the bisect, extension and ref-under-cursor items; the history entries at the
    // end use a separate lookup made with false.
    RepositoryRoot repositoryRoot = this.selection.getRepositoryRoot(true);
    MenuBuilder menuBuilder = new MenuBuilder(menu, this.commands);

    // All selected nodes; the filter below keeps those with a commit id, while the unfiltered list
    // still feeds the history entries.
    List<CommitNode> commitItems = this.selection.getSelectedNodes(false, true, true);

    List<CommitNode> selectedCommits = commitItems.stream()
        .filter(item -> (item.getCommitId() != null))
        .collect(Collectors.toList());
    // First node of a second lookup (first flag true), or null when that lookup is empty.
    CommitNode selectedCommitOrAggregate = Collections2.firstOrNull(this.selection.getSelectedNodes(true, true, true));
    // A node carrying a ref object is a working-tree or index row; it gets only show, commit and
    // stash items and returns early, and any other ref type throws ProgrammingError.
    if (selectedCommitOrAggregate != null) {
      RefNode refObject = selectedCommitOrAggregate.getRefObject();
      if (refObject != null) {
        RefNodeType refType = refObject.getType();
        menuBuilder.addCommand(Commands.SHOW_CHANGES);
        if (refType == RefNodeType.workingTree) {
          menuBuilder.addCommand(Commands.COMMIT_WORKING_TREE);
        } else {
          if (refType != RefNodeType.index) {
            throw new ProgrammingError("unsupported type " + refType);
          }

          menuBuilder.addCommand(Commands.COMMIT_INDEX);
        }

        menuBuilder.addSeparator();
        menuBuilder.addCommand(Commands.STASH_CHANGES);
        return;
      }
    }

    // Needs exactly one selected commit; with two selected this stays null and the extension root
    // actions near the end are skipped.
    CommitNode selectedCommit = selectedCommits.size() == 1 ? selectedCommits.get(0) : null;
    RefSpec refSpec = null;

    // refSpec is set only inside this block and only when repositoryRoot is non-null, so later
    // code that sees a non-null refSpec uses repositoryRoot and selectedCommitOrAggregate without
    // null checks.
    if (selectedCommitOrAggregate != null && (selectedCommitOrAggregate.getCommitId() != null)) {
      if (repositoryRoot != null) {
        CommitId selectedCommitId = selectedCommitOrAggregate.getCommitId();
        BisectRange bisectRange = BisectActions.getBisectCommit(repositoryRoot);
        // Mark good and mark bad appear when a bisect range exists and either it is not running or
        // the selected node is detached.
        if ((selectedCommitId != null) && (bisectRange != null) && (!bisectRange.isRunning() || selectedCommitOrAggregate.isDetached())) {
          // These actions are added to disposables, so disposeMenu releases them.
          menuBuilder.addAction(BisectMenuActions.createMarkGoodAction(selectedCommitId, this.selection, this.resources, this.disposables));
          menuBuilder.addAction(BisectMenuActions.createMarkBadAction(selectedCommitId, this.selection, this.resources, this.disposables));
        }
      }

      if ((this.extensions != null) && (repositoryRoot != null)) {
        List<MenuAction> extraItems = this.extensions.getCommitActions(RepositoryInfo.of(repositoryRoot), selectedCommitOrAggregate);
        // The extension may return null, which adds nothing.
        if (extraItems != null) {
          for (MenuAction extraItem : extraItems) {
            menuBuilder.addAction(extraItem);
          }
        }
      }

      if ((cursor != null) && (repositoryRoot != null)) {
        // Finds the ref at the cursor on the selected row; null means the generic commands stand
        // in below.
        refSpec = this.actionFactory.findRefAt(cursor, selectedCommitOrAggregate);
      }
    }

    menuBuilder.addCommand(Commands.SHOW_COMMIT);
    menuBuilder.addSeparator();

    menuBuilder.addCommand(Commands.COMPARE_COMMITS);
    menuBuilder.addSeparator();

    menuBuilder.addCommand(Commands.ADD_BRANCH);
    menuBuilder.addCommand(Commands.ADD_TAG);
    menuBuilder.addSeparator();

    // Example: right-clicking the current branch's label gives isCurrent true, so checkout and
    // merge fall back to the generic commands.
    boolean isCurrent = (refSpec != null) && (Objects.equals(repositoryRoot.getCurrentBranch(), refSpec));

    if ((refSpec != null) && !isCurrent) {
      menuBuilder.addAction(this.actionFactory.createCheckOutAction(refSpec, repositoryRoot));
    } else {
      // The generic checkout is created and added to the menu directly rather than through
      // addCommand; checkNotNull throws if createAction yields null.
      MenuAction menuItem = Preconditions.checkNotNull(menuBuilder.createAction(Commands.CHECK_OUT));
      menuBuilder.getMenu().addItem(menuItem);
    }
    menuBuilder.addCommand(Commands.RESET);
    menuBuilder.addCommand(Commands.REVERT);
    menuBuilder.addCommand(Commands.CHERRY_PICK);
    menuBuilder.addSeparator();

    menuBuilder.addCommand(Commands.JUMP_TO_COMMIT);
    menuBuilder.addSeparator();

    // Only a local or remote branch other than the current one gets a direct merge action; a tag
    // under the cursor gets the generic merge.
    if ((refSpec != null) && (refSpec.isLocalBranch() || refSpec.isRemoteBranch()) && !isCurrent) {
      menuBuilder.addAction(this.actionFactory.createMergeAction(selectedCommitOrAggregate.getCommit(), refSpec, repositoryRoot));
    } else {
      menuBuilder.addCommand(Commands.MERGE);
    }
    menuBuilder.addCommand(Commands.REBASE);
    menuBuilder.addCommand(Commands.REBASE_INTERACTIVE);
    menuBuilder.addCommand(Commands.SQUASH_COMMITS);
    menuBuilder.addCommand(Commands.EDIT_MESSAGE);
    menuBuilder.addCommand(Commands.SPLIT_COMMIT);
    menuBuilder.addSeparator();

    menuBuilder.addCommand(Commands.COPY_ID);
    menuBuilder.addCommand(Commands.COPY_MESSAGE);
    menuBuilder.addSeparator();

    // A ref for which isHead(true) holds gets no rename or delete action; the generic delete
    // command is added instead.
    if ((refSpec != null) && !refSpec.isHead(true)) {
      menuBuilder.addAction(this.actionFactory.createRenameAction(refSpec, repositoryRoot));
      menuBuilder.addAction(this.actionFactory.createDeleteAction(refSpec, repositoryRoot));
    } else {
      menuBuilder.addCommand(Commands.DELETE_REF);
    }

    if ((refSpec != null) && (this.extensions != null)) {
      MenuAction remoteExtItem = RefExtensionActions.create(repositoryRoot, refSpec, this.extensions);
      // A null result adds nothing.
      if (remoteExtItem != null) {
        menuBuilder.addAction(remoteExtItem);
      }
    }
    menuBuilder.addSeparator();

    // Push and tracking actions appear for tags, head refs and remote branches, followed by their
    // own separator.
    if ((refSpec != null) && (refSpec.isTag() || refSpec.isHead(true) || refSpec.isRemoteBranch())) {
      menuBuilder.addAction(this.actionFactory.createPushAction(refSpec, repositoryRoot));
      menuBuilder.addAction(this.actionFactory.createTrackingAction(refSpec, selectedCommitOrAggregate.getCommit(), isCurrent, repositoryRoot));
      menuBuilder.addSeparator();
    }

    menuBuilder.addCommand(Commands.JOIN_COMMITS);
    menuBuilder.addCommand(Commands.MODIFY_COMMIT);
    menuBuilder.addCommand(Commands.DROP_COMMIT);
    if (this.reorderEnabled) {
      // When drag-and-drop reordering is on, a hint entry is added rather than an action.
      menuBuilder.getMenu().addHint("Reorder Commits\tDrag & Drop");
    }
    menuBuilder.addSeparator();

    menuBuilder.addCommand(Commands.CREATE_PATCH);
    menuBuilder.addCommand(Commands.EXPORT_ARCHIVE);
    menuBuilder.addCommand(Commands.SHOW_PROPERTIES);

    // Without extensions, the branch, tag, remote and root extension items are all skipped.
    if (this.extensions != null) {
      menuBuilder.addSeparator();
      BranchExtensionMenu.fill(cursor, this.selection, menuBuilder.getMenu(), this.extensions, this.context.getWindow());
      TagExtensionMenu.fill(cursor, this.selection, menuBuilder.getMenu(), this.extensions, this.context.getWindow());
      menuBuilder.addSeparator();
      RemoteExtensionMenu.fill(cursor, this.selection, menuBuilder.getMenu(), this.extensions, this.context.getWindow(), this.resources.getContext());
      menuBuilder.addSeparator();

      if ((repositoryRoot != null) && (selectedCommit != null)) {
        List<MenuAction> items = this.extensions.getRootActions(repositoryRoot, selectedCommit);
        for (MenuAction item : items) {
          menuBuilder.addAction(item);
        }
      }
    }
    // Separators go in freely between groups; both exit paths below call
    // removeRedundantSeparators, so a group may end with one even when the next group turns out
    // empty.
    menuBuilder.addSeparator();

    // With no root, the method collapses the separators and returns before the history entries.
    RepositoryRoot menuRepoRoot = this.selection.getRepositoryRoot(false);
    if (menuRepoRoot == null) {
      menuBuilder.getMenu().removeRedundantSeparators();
      return;
    }

    // History entries use the commit ids of every selected node, not only the single selected
    // commit.
    this.historyMenu.fill(CommitIds.collect(commitItems), menuRepoRoot, menuBuilder);

    menuBuilder.getMenu().removeRedundantSeparators();
  }

  @Override
  public void disposeMenu(@NotNull Menu menu) {
    if (menu == null) {
      reportNull(1);
    }

    // Disposes every collected bisect action, then clears the list so the next populateMenu starts
    // empty.
    for (DisposableAction disposable : this.disposables) {
      disposable.dispose();
    }
    this.disposables.clear();
    // Also disposes the history submenu created in the constructor.
    this.historyMenu.dispose();
  }

  private static void reportNull(int index) {
    // Always throws IllegalArgumentException, which stops the caller before the null is used.
    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
  }
}
