package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import com.miratra.norterex.Services;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import static norterex.Commands.*;

/**
 * The commands of a Log window's commit menu, on the selected rows. Each asks only what its git command needs, runs
 * git in the repository on the window's queue (a failure goes to the Output panel and an error box, and leaves the
 * repository as git leaves it) and refreshes the windows of the repository.
 */
final class LogCommands implements CommitHost {
    /**
     * The git command line of each operation. Upper-case words are filled in: ID the commit, IDS the commits, NAME
     * what the user typed, REF a ref, REMOTE and BRANCH a remote branch's parts, SPEC a push refspec, MODE the reset
     * mode, FILE the chosen file, RANGE and BASE what a rewrite starts after ("--root": from the first commit).
     */
    static final Map<String, String> GIT = """
        STASH=stash push
        STASH_INDEX=stash push --staged
        SHOW=show --stat -p ID
        COMPARE=diff --stat -p IDS
        ADD_BRANCH=branch NAME ID
        ADD_TAG=tag NAME ID
        CHECK_OUT=checkout REF
        CHECK_OUT_REMOTE=checkout --track REF
        RESET=reset MODE ID
        REVERT=revert --no-edit IDS
        CHERRY_PICK=cherry-pick IDS
        JUMP=rev-parse --verify --quiet NAME
        MERGE=merge REF
        REBASE=rebase --autostash ID
        REWRITE=rebase -i --autostash --empty=drop BASE
        LIST=log --reverse --topo-order --format=%h%x20%p%x09%s RANGE
        PARENTS=rev-list --parents -n 1 ID
        FILES=diff-tree --root --no-commit-id --name-only -r ID
        MESSAGES=show -s --format=%B IDS
        FIXUP=commit --no-verify --fixup ID
        HEAD=rev-parse HEAD
        RENAME_BRANCH=branch -m REF NAME
        RENAME_TAG=tag NAME REF
        DELETE_BRANCH=branch -D REF
        DELETE_TAG=tag -d REF
        DELETE_REMOTE=push REMOTE --delete BRANCH
        REMOTES=remote
        PUSH=push REMOTE SPEC
        PUSH_HEAD=push
        TRACK=branch --set-upstream-to REF
        PATCH=format-patch --stdout -1 ID
        ARCHIVE=archive -o FILE ID
        PROPERTIES=show -s --decorate --format=fuller ID
        HISTORY=log --follow --date=short --format=%h%x09%ad%x09%an%x09%s -- FILE
        """.lines().collect(Collectors.toMap(line -> line.substring(0, line.indexOf('=')),
            line -> line.substring(line.indexOf('=') + 1)));

    /**
     * ONE and SOME test the list from commits(), which holds only rows with a commit id, so
     * working-tree and index rows never count toward them.
     */
    private static final Predicate<List<CommitNode>> ONE = nodes -> nodes.size() == 1;
    private static final Predicate<List<CommitNode>> SOME = nodes -> !nodes.isEmpty();

    private final GitLogView view;
    private final Services services;

    LogCommands(GitLogView view, Services services) {
        this.view = view;
        this.services = services;
        final CommandRegistry registry = services.getCommandRegistry();
        // Commit, stash and jump need no commit row, so they stay enabled with any selection while
        // a root exists.
        final Predicate<List<CommitNode>> any = nodes -> true;
        add(registry, COMMIT_WORKING_TREE, "Commit...", any, nodes -> commit(false));
        add(registry, COMMIT_INDEX, "Commit...", any, nodes -> commit(true));
        // stash push --staged stashes only the staged changes; it is chosen when the first
        // selected row is the index row.
        add(registry, STASH_CHANGES, "Stash", any, nodes -> runQueued(isIndex() ? "STASH_INDEX" : "STASH", Map.of()));
        // SHOW uses only ID, which is the first and newest selected row.
        add(registry, SHOW_COMMIT, "Show Commit", ONE, nodes -> queue(false, dir -> show(view, "Commit " + shortId(nodes.get(0)),
            run(dir, "SHOW", ids(nodes)))));
        // Rows come newest first, so they are reversed to diff the older against the newer; with
        // one commit, git diff compares it with the working tree.
        add(registry, COMPARE_COMMITS, "Compare Commits", nodes -> nodes.size() == 1 || nodes.size() == 2, nodes -> queue(false,
            dir -> show(view, "Compare", run(dir, "COMPARE", ids(nodes.reversed())))));
        add(registry, ADD_BRANCH, "Add Branch...", ONE, nodes -> named("Add Branch", "Branch name", "ADD_BRANCH", id(nodes.get(0))));
        add(registry, ADD_TAG, "Add Tag...", ONE, nodes -> named("Add Tag", "Tag name", "ADD_TAG", id(nodes.get(0))));
        // label(..., true) checks out the row's first local branch, which puts HEAD on that
        // branch; without one, the full id is checked out and HEAD is detached.
        add(registry, CHECK_OUT, "Check Out", ONE, nodes -> runQueued("CHECK_OUT", Map.of("REF", label(nodes.get(0), true))));
        add(registry, RESET, "Reset...", ONE, nodes -> queue(true, dir -> {
            // The chosen button becomes the mode: Soft gives --soft, Mixed --mixed, Hard --hard.
            // Cancel gives null, so nothing runs, though the windows still refresh.
            final String[] answer = ask("Reset", "Reset the current branch to " + shortId(nodes.get(0)) + "?", null,
                "Soft", "Mixed", "Hard");
            if (answer != null) {
                run(dir, "RESET", Map.of("ID", id(nodes.get(0)), "MODE", "--" + answer[0].toLowerCase()));
            }
        }));
        // Revert keeps the rows newest first, so later changes are undone before the ones they
        // build on; cherry-pick reverses the rows so the oldest applies first.
        add(registry, REVERT, "Revert", SOME, nodes -> runQueued("REVERT", ids(nodes)));
        add(registry, CHERRY_PICK, "Cherry-pick", SOME, nodes -> runQueued("CHERRY_PICK", ids(nodes.reversed())));
        add(registry, JUMP_TO_COMMIT, "Jump to Commit...", any, nodes -> queue(false, dir -> jump(dir)));
        // Unlike checkout, a remote branch also counts as the row's label here, so merging a row
        // that only a remote branch points to names that branch.
        add(registry, MERGE, "Merge", ONE, nodes -> runQueued("MERGE", Map.of("REF", label(nodes.get(0), false))));
        // REBASE uses ID only, so the current branch is rebased onto the selected commit.
        add(registry, REBASE, "Rebase", ONE, nodes -> runQueued("REBASE", ids(nodes)));
        add(registry, REBASE_INTERACTIVE, "Rebase Interactive...", ONE, nodes -> queue(true, dir -> rewrite(dir,
            id(nodes.get(0)), todo -> {
                final String[] answer = ask("Rebase Interactive", "One line a commit, oldest first: pick, squash, fixup or drop,"
                    + " then the commit. Lines may be moved.", String.join("\n", todo) + "\n", "Rebase");
                return answer != null ? answer[1].lines().filter(line -> !line.isBlank()).toList() : null;
            }, null)));
        add(registry, SQUASH_COMMITS, "Squash Commits...", SOME, nodes -> queue(true, dir -> join(dir, nodes, true)));
        add(registry, EDIT_MESSAGE, "Edit Message...", ONE, nodes -> queue(true, dir -> editMessage(dir, nodes.get(0))));
        add(registry, SPLIT_COMMIT, "Split Commit...", ONE, nodes -> queue(true, dir -> split(dir, id(nodes.get(0)))));
        add(registry, COPY_ID, "Copy Id", SOME, nodes -> copy(nodes.stream().map(LogCommands::id).collect(Collectors.joining("\n"))));
        // A null message counts as empty, each message is stripped, and the messages are separated
        // by a blank line.
        add(registry, COPY_MESSAGE, "Copy Message", SOME, nodes -> copy(nodes.stream()
            .map(node -> Objects.requireNonNullElse(node.getMessage(), "").strip()).collect(Collectors.joining("\n\n"))));
        // Enabled only for exactly one commit that carries a branch or tag other than HEAD.
        add(registry, DELETE_REF, "Delete Ref...", nodes -> nodes.size() == 1 && !refs(nodes.get(0)).isEmpty(),
            nodes -> queue(true, dir -> {
                final List<RefSpec> refs = refs(nodes.get(0));
                // A single ref is taken without asking. Otherwise the user picks a display name,
                // and the first ref with that name goes to delete, which asks for confirmation
                // once more.
                final String[] answer = refs.size() == 1 ? new String[] {refs.get(0).getDisplayName()} : ask("Delete Ref",
                    "Which ref?", null, refs.stream().map(RefSpec::getDisplayName).toArray(String[]::new));
                if (answer != null) {
                    delete(dir, refs.stream().filter(ref -> ref.getDisplayName().equals(answer[0])).findFirst().orElseThrow());
                }
            }));
        add(registry, JOIN_COMMITS, "Join Commits", SOME, nodes -> queue(true, dir -> join(dir, nodes, false)));
        add(registry, MODIFY_COMMIT, "Modify Commit", ONE, nodes -> queue(true, dir -> modify(dir, id(nodes.get(0)))));
        add(registry, DROP_COMMIT, "Drop Commit...", SOME, nodes -> queue(true, dir -> {
            if (ask("Drop Commit", "Drop " + nodes.stream().map(LogCommands::shortId).collect(Collectors.joining(", "))
                    + " from the current branch?", null, "Drop") != null) {
                rewrite(dir, parent(dir, id(nodes.getLast())), todo -> {
                    nodes.forEach(node -> todo.set(at(todo, id(node)), "drop " + id(node)));
                    return todo;
                }, null);
            }
        }));
        add(registry, CREATE_PATCH, "Create Patch...", SOME, nodes -> queue(false, dir -> {
            final String file = saveAs(shortId(nodes.get(0)) + ".patch", "*.patch");
            if (file != null) {
                final StringBuilder patch = new StringBuilder();
                // Patches are appended oldest first, so the file lists them in the order they
                // apply; the suggested file name uses the newest row's short id.
                nodes.reversed().forEach(node -> patch.append(run(dir, "PATCH", Map.of("ID", id(node)))));
                write(Path.of(file), patch.toString());
            }
        }));
        add(registry, EXPORT_ARCHIVE, "Export Archive...", ONE, nodes -> queue(false, dir -> {
            // git archive takes the format from the extension of the -o file, so the name the user
            // saves under decides between zip and tar.
            final String file = saveAs(dir.getName() + "-" + shortId(nodes.get(0)) + ".zip", "*.zip", "*.tar.gz", "*.tar");
            if (file != null) {
                run(dir, "ARCHIVE", Map.of("ID", id(nodes.get(0)), "FILE", file));
            }
        }));
        add(registry, SHOW_PROPERTIES, "Properties", ONE, nodes -> queue(false, dir -> show(view, "Properties of "
            + shortId(nodes.get(0)), run(dir, "PROPERTIES", ids(nodes)))));
    }

    private void add(CommandRegistry registry, Commands command, String label, Predicate<List<CommitNode>> enabled,
                     Consumer<List<CommitNode>> job) {
        // isEnabled and run each read the selection anew, so the job gets the rows selected when
        // the entry is chosen, not those from registration.
        registry.consume(command, new MenuAction(label) {
            @Override
            public boolean isEnabled() {
                return root() != null && enabled.test(commits());
            }

            @Override
            public void run() {
                job.accept(commits());
            }
        });
    }

    /** An entry for the ref under the cursor, enabled when the job is given. */
    static MenuAction refEntry(String label, Runnable job) {
        return new MenuAction(label) {
            @Override
            public boolean isEnabled() {
                return job != null;
            }

            @Override
            public void run() {
                job.run();
            }
        };
    }

    /** The selected commits, top (newest) first; working-tree and index rows have none. */
    private List<CommitNode> commits() {
        return view.logContext.getSelectedNodes(false, true, true).stream().filter(node -> node.getCommitId() != null).toList();
    }

    private RepositoryRoot root() {
        return view.logContext.getRepositoryRoot(false);
    }

    private boolean isIndex() {
        final List<CommitNode> rows = view.logContext.getSelectedNodes(true, true, true);
        // Only the first selected row decides; it is the index when its ref object has type index.
        return !rows.isEmpty() && rows.get(0).getRefObject() != null && rows.get(0).getRefObject().getType() == RefNodeType.index;
    }

    /** Runs work in the repository on the window's queue; with refresh, the repository's windows reload after, also after a failure. */
    void queue(boolean refresh, Consumer<File> work) {
        // The directory is read on the calling thread before queuing, so root() must not be null
        // here; for the commit-menu commands, the enabling check tests this.
        final File dir = root().getDirectory();
        view.getGraphState().execute(() -> {
            try {
                work.accept(dir);
            }
            finally {
                // This is in finally, so even after a failing git command the windows reload and
                // show the state git left.
                if (refresh) {
                    services.getAppContext().getWindowService().getWindowManager().repositoryChanged(dir);
                }
            }
        });
    }

    /** Runs a table entry on the queue, and refreshes. */
    void runQueued(String key, Map<String, ?> values) {
        queue(true, dir -> run(dir, key, values));
    }

    /** Asks a name, then runs the entry with it on the commit. */
    private void named(String title, String label, String key, String id) {
        queue(true, dir -> {
            // The dialog is opened from inside the queued job, and ask blocks it until the user
            // answers.
            final String[] answer = ask(title, label, "", "OK");
            if (answer != null) {
                run(dir, key, Map.of("ID", id, "NAME", answer[1]));
            }
        });
    }

    /** Runs a table entry in dir; its command and output (unless shown otherwise) go to the Output panel. */
    String run(File dir, String key, Map<String, ?> values) {
        return run(dir, key, values, Map.of());
    }

    private String run(File dir, String key, Map<String, ?> values, Map<String, String> env) {
        final List<String> args = args(key, values);
        final String output = git(dir, env, args);
        // Queries whose output is shown, saved or parsed stay out of the Output panel. A failing
        // command throws inside git before this point, so only successful runs are echoed.
        if (!List.of("SHOW", "COMPARE", "PATCH", "PROPERTIES", "LIST", "PARENTS", "FILES", "MESSAGES").contains(key)) {
            view.outputPanel.append("git " + String.join(" ", args) + (output.isBlank() ? "" : "\n" + output.stripTrailing()));
        }
        return output;
    }

    /** The git arguments of a table entry with its words filled in. */
    static List<String> args(String key, Map<String, ?> values) {
        final List<String> args = new ArrayList<>();
        // key must name a GIT entry. The template is split before substitution, so a value with
        // spaces, such as a file path or a typed name, stays one argument, while a List value
        // expands into one argument per item. E.g. REVERT with IDS [a, b] gives revert --no-edit a
        // b.
        for (String word : GIT.get(key).split(" ")) {
            final Object value = values.get(word);
            if (value instanceof List<?> list) {
                list.forEach(item -> args.add(item.toString()));
            }
            else {
                args.add(value != null ? value.toString() : word);
            }
        }
        return args;
    }

    /** Runs git in dir (messages kept as prepared, no prompts); returns its output, or fails with it. */
    static String git(File dir, Map<String, String> env, List<String> args) {
        final List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(args);
        try {
            // Standard error is merged into the output, so git's error text reaches the exception
            // thrown on failure.
            final ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
            // GIT_EDITOR=true makes any editor git opens exit at once and leave its prepared
            // message unchanged; GIT_TERMINAL_PROMPT=0 makes git fail rather than wait for
            // credentials.
            builder.environment().putAll(Map.of("GIT_EDITOR", "true", "GIT_TERMINAL_PROMPT", "0", "TERM", "dumb"));
            // The caller's entries are added last, so the GIT_EDITOR and GIT_SEQUENCE_EDITOR from
            // rewrite override these defaults.
            builder.environment().putAll(env);
            final GitCommands.Ended ended = GitCommands.run(builder, 0);
            // A nonzero exit becomes a RepositoryException carrying the command line and git's
            // output.
            if (ended.code() != 0) {
                throw new RepositoryException("git " + String.join(" ", args) + " failed:\n" + ended.output().strip());
            }
            return ended.output();
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /** The working tree (all its changes) or the index (its staged files) through the commit dialog. */
    private void commit(boolean index) {
        // The root and the typed message are taken on the calling thread; the status reload and
        // the commit itself run in the queued job.
        final RepositoryRoot shown = root();
        final String message = view.changesPanel.takeMessage();
        queue(true, dir -> {
            final RepositoryRoot root = GitStatusProvider.RELOAD.reload(shown);
            final CommitController commits = services.getRepositories().commits.apply(this);
            // The message typed in the changes panel is where the commit's begins.
            if (!message.isBlank()) {
                CommitMessageStore.setCommitMessage(root, message, commits.messageStore);
            }
            // For the working tree an empty file list is passed; for the index, the status files
            // whose kind's ordinal is at most REMOVED's are passed.
            commits.performCommit(ChangeNode.of(root, !index ? List.of()
                : root.getStatusFiles().getFiles().stream().filter(file -> file.kind().ordinal() <= StatusFiles.Kind.REMOVED.ordinal())
                    .toList()));
        });
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return view.getErrorHandler();
    }

    /** The commit's work runs after the command's, on the window's queue. */
    @Override
    public TaskQueue getTaskQueue() {
        return view.getGraphState()::execute;
    }

    @Override
    public CommitSettings getPreferences() {
        return CommitController.createDefaultOptions();
    }

    private void jump(File dir) {
        final String[] answer = ask("Jump to Commit", null, "", "Jump");
        if (answer != null) {
            // ^{commit} resolves a tag to its commit. With --verify --quiet, an unknown name makes
            // git exit nonzero with no output, so git throws before the selection changes.
            view.showSelection(new CommitSelection(ObjectIds.parse(run(dir, "JUMP", Map.of("NAME", answer[1] + "^{commit}")).strip()),
                null, SelectionMode.SET));
        }
    }

    private void editMessage(File dir, CommitNode node) {
        final String[] answer = ask("Edit Message", null, Objects.requireNonNullElse(node.getMessage(), "").strip()
            + "\n", "OK");
        if (answer != null) {
            // The commit's pick becomes reword, so git opens its editor for that commit only, and
            // rewrite points GIT_EDITOR at a copy of the edited text. The rewrite starts at the
            // commit's parent, or at --root for a first commit.
            rewrite(dir, parent(dir, id(node)), todo -> {
                todo.set(at(todo, id(node)), "reword " + id(node));
                return todo;
            }, answer[1]);
        }
    }

    /**
     * Squashes (asking the message) or joins (keeping the oldest's) the commits into the oldest of them, one commit
     * into its parent.
     */
    private void join(File dir, List<CommitNode> nodes, boolean squash) {
        final List<String> ids = new ArrayList<>(nodes.reversed().stream().map(LogCommands::id).toList());
        if (ids.size() == 1) {
            // A single commit is joined into its parent, so the parent is put first; a first
            // commit has no parent, and requireNonNull throws with its message.
            ids.addFirst(Objects.requireNonNull(parent(dir, ids.get(0)), "The first commit has none below to join with."));
        }
        // Squash asks for the message, prefilled with the messages of all the commits. Join passes
        // no message, so its fixup lines keep the oldest commit's message.
        final String[] answer = squash ? ask("Squash Commits", null, run(dir, "MESSAGES", Map.of("IDS", ids))
            .strip() + "\n", "Squash") : new String[] {"", null};
        if (answer != null) {
            rewrite(dir, parent(dir, ids.get(0)), todo -> {
                final int first = at(todo, ids.get(0));
                // E.g. rows C, B, A give ids A, B, C. A's line stays where it is, and B's and C's
                // lines are moved right after it as squash or fixup lines; commits that lay
                // between them now follow after.
                for (int i = 1; i < ids.size(); i++) {
                    todo.remove(at(todo, ids.get(i)));
                    todo.add(first + i, (squash ? "squash " : "fixup ") + ids.get(i));
                }
                return todo;
            }, answer[1]);
        }
    }

    /** Puts the staged changes into the commit: git's fixup commit, folded in by the rewrite. */
    private void modify(File dir, String id) {
        // The rewrite starts at the target's parent. FIXUP then commits the staged changes on HEAD
        // as a fixup commit without running hooks, and HEAD's new id is read back.
        final String base = parent(dir, id);
        run(dir, "FIXUP", Map.of("ID", id));
        final String fixup = run(dir, "HEAD", Map.of()).strip();
        rewrite(dir, base, todo -> {
            // The fixup commit's pick line is taken out and put back as a fixup line right after
            // the target, so the rebase folds the staged changes into the target.
            todo.remove(at(todo, fixup));
            todo.add(at(todo, id) + 1, "fixup " + fixup);
            return todo;
        }, null);
    }

    /** Splits the commit in two: the files asked for first, then the rest, both with its message. */
    private void split(File dir, String id) {
        final List<String> files = run(dir, "FILES", Map.of("ID", id)).lines().toList();
        final String base = Objects.requireNonNull(parent(dir, id), "The first commit cannot be split.");
        if (files.size() < 2) {
            throw new RepositoryException("The commit changes one file only.");
        }
        // The field is prefilled with every file but the last, so accepting it unchanged gives a
        // valid split.
        final String[] answer = ask("Split Commit", "The files of the first commit, one a line; the others go into a second.",
            String.join("\n", files.subList(0, files.size() - 1)) + "\n", "Split");
        if (answer == null) {
            return;
        }
        final List<String> first = answer[1].lines().map(String::strip).filter(line -> !line.isEmpty()).toList();
        // The chosen lines must be a nonempty subset of the commit's files that leaves at least
        // one file for the second commit.
        if (first.isEmpty() || !files.containsAll(first) || first.containsAll(files)) {
            throw new RepositoryException("Choose some of the commit's files, not all: " + String.join(", ", files));
        }
        final String commit = " && git commit -q -C " + id;
        rewrite(dir, base, todo -> {
            // An exec line after the commit's pick runs three steps. It undoes the commit while
            // keeping its changes, commits the chosen files, then commits the rest, each time
            // reusing the original message and author through -C. quote keeps the paths intact for
            // the shell, and a failing step stops the chain.
            todo.add(at(todo, id) + 1, "exec git reset -q HEAD~1 && git add -A --" + quote(first) + commit + " && git add -A --"
                + quote(files) + commit);
            return todo;
        }, null);
    }

    /**
     * Rewrites the commits after base (null: all) up to HEAD with git's rebase and a prepared todo list: edit gets
     * "pick <short id> <subject>" lines, oldest first, and returns the list (null: cancelled). message is what the editor writes.
     */
    private void rewrite(File dir, String base, UnaryOperator<List<String>> edit, String message) {
        final List<String> todo = new ArrayList<>();
        // LIST prints the commits oldest first, each as its short id, a space, its parents' short
        // ids separated by spaces, a tab and its subject.
        for (String line : run(dir, "LIST", Map.of("RANGE", base != null ? base + "..HEAD" : "HEAD")).lines().toList()) {
            // More than two words before the tab means several parents, e.g. c p1 p2 is a merge,
            // so the rewrite is refused before git changes anything.
            if (line.substring(0, line.indexOf('\t')).split(" ").length > 2) {
                throw new RepositoryException("A merge follows the commit: only a history without merges can be rewritten here.");
            }
            // The parents are cut out, so c p1<tab>subject becomes pick c subject; a first
            // commit's c <tab>subject matches as well.
            todo.add("pick " + line.replaceFirst(" [^\t]*\t", " "));
        }
        final List<String> list = edit.apply(todo);
        // A cancelled edit returns before any file is written or the rebase runs.
        if (list == null) {
            return;
        }
        try {
            final Path todoFile = Files.createTempFile("norterex-todo", ".txt");
            final Path messageFile = Files.createTempFile("norterex-message", ".txt");
            try {
                write(todoFile, String.join("\n", list) + "\n");
                write(messageFile, Objects.requireNonNullElse(message, ""));
                final Map<String, String> env = new HashMap<>(Map.of("GIT_SEQUENCE_EDITOR", "cp" + quote(List.of(todoFile.toString()))));
                // Without a message, GIT_EDITOR keeps the value true from the defaults set in git,
                // so git keeps the messages it prepared.
                if (message != null) {
                    env.put("GIT_EDITOR", "cp" + quote(List.of(messageFile.toString())));
                }
                // --autostash stashes uncommitted changes and reapplies them afterwards, and
                // --empty=drop removes commits that become empty; a null base rewrites from the
                // first commit.
                run(dir, "REWRITE", Map.of("BASE", base != null ? base : "--root"), env);
            }
            finally {
                // The temporary files are deleted after git has finished, whether the rebase
                // succeeded or threw.
                Files.delete(todoFile);
                Files.delete(messageFile);
            }
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /** The line of the commit in a todo list. */
    private static int at(List<String> todo, String id) {
        for (int i = 0; i < todo.size(); i++) {
            if (id.startsWith(todo.get(i).split(" ")[1])) {
                return i;
            }
        }
        throw new RepositoryException(id.substring(0, Constants.OBJECT_ID_ABBREV_STRING_LENGTH) + " is not on the current branch.");
    }

    /** The commit's first parent, or null for a first commit. */
    private String parent(File dir, String id) {
        // rev-list --parents prints the commit followed by its parents, so c p1 p2 gives p1 and c
        // alone gives null.
        final String[] ids = run(dir, "PARENTS", Map.of("ID", id)).strip().split(" ");
        return ids.length > 1 ? ids[1] : null;
    }

    /** A ref under the cursor: what its entries run. */
    void checkOut(RefSpec ref) {
        // A remote branch is checked out with --track, which creates a local branch that follows
        // it. Local branches go by display name; other refs, such as tags, go by full name and
        // detach HEAD.
        runQueued(ref.isRemoteBranch() ? "CHECK_OUT_REMOTE" : "CHECK_OUT", Map.of("REF", ref.isLocalBranch() || ref.isRemoteBranch()
            ? ref.getDisplayName() : ref.getName()));
    }

    void rename(RefSpec ref) {
        queue(true, dir -> {
            final String[] answer = ask("Rename", "New name of '" + ref.getDisplayName() + "'", ref.getShortName(), "Rename");
            // git has no tag rename, so a new tag is made on the old tag's full name first, and
            // the old tag is deleted only after that succeeds.
            if (answer != null && ref.isTag()) {
                run(dir, "RENAME_TAG", Map.of("NAME", answer[1], "REF", ref.getName()));
                run(dir, "DELETE_TAG", Map.of("REF", ref.getShortName()));
            }
            else if (answer != null) {
                run(dir, "RENAME_BRANCH", Map.of("REF", ref.getShortName(), "NAME", answer[1]));
            }
        });
    }

    void delete(RefSpec ref) {
        queue(true, dir -> delete(dir, ref));
    }

    private void delete(File dir, RefSpec ref) {
        final String remote = ref.getRemoteName();
        if (ask("Delete", "Delete " + (ref.isTag() ? "tag '" : "branch '") + ref.getDisplayName() + "'" + (remote != null
            ? " in the remote repository '" + remote + "'?" : "?"), null, "Delete") != null) {
            // Map.of takes no null value, so a missing remote is passed as an empty string; the
            // branch and tag commands use only REF.
            run(dir, remote != null ? "DELETE_REMOTE" : ref.isTag() ? "DELETE_TAG" : "DELETE_BRANCH",
                Map.of("REMOTE", Objects.requireNonNullElse(remote, ""), "BRANCH", ref.getShortName(), "REF", ref.getShortName()));
        }
    }

    /** Pushes the current branch (HEAD), a tag (to the only remote, else one asked), or a remote branch's local namesake. */
    void push(RefSpec ref) {
        queue(true, dir -> {
            String remote = ref.getRemoteName();
            // The current branch is pushed with a plain git push, as the repository's push
            // settings direct.
            if (ref.isHead(false)) {
                run(dir, "PUSH_HEAD", Map.of());
                return;
            }
            if (remote == null) {
                final String[] remotes = run(dir, "REMOTES", Map.of()).lines().toArray(String[]::new);
                // Several remotes are offered as choices; a single remote is taken as is, and with
                // none, origin is tried.
                final String[] answer = remotes.length > 1 ? ask("Push", "Push '" + ref.getDisplayName() + "' to", null,
                    remotes) : new String[] {remotes.length == 1 ? remotes[0] : "origin"};
                remote = answer != null ? answer[0] : null;
            }
            if (remote != null) {
                // A tag is pushed by its full name, a branch by its short name.
                run(dir, "PUSH", Map.of("REMOTE", remote, "SPEC", ref.isTag() ? ref.getName() : ref.getShortName()));
            }
        });
    }

    /** The rows' branches and tags, without HEAD. */
    private static List<RefSpec> refs(CommitNode node) {
        return node.getRefEntries().stream().map(entry -> (RefSpec) entry.ref()).filter(ref -> !ref.isHead(true)).toList();
    }

    /** The row's first local (or with remotes, any) branch, else its id. */
    private static String label(CommitNode node, boolean localOnly) {
        // E.g. a row that only a remote branch points to is checked out by id, which detaches
        // HEAD, yet is merged by the remote branch's name.
        return refs(node).stream().filter(ref -> ref.isLocalBranch() || !localOnly && ref.isRemoteBranch())
            .map(RefSpec::getDisplayName).findFirst().orElse(id(node));
    }

    private static String id(CommitNode node) {
        return node.getCommitId().getName();
    }

    private static String shortId(CommitNode node) {
        return id(node).substring(0, Constants.OBJECT_ID_ABBREV_STRING_LENGTH);
    }

    private static Map<String, Object> ids(List<CommitNode> nodes) {
        // ID is the first row, the newest; IDS is every row in the given order. Each command uses
        // whichever of the two its template names.
        return Map.of("ID", id(nodes.get(0)), "IDS", nodes.stream().map(LogCommands::id).toList());
    }

    /** Words quoted for the shell, each after a space. */
    private static String quote(List<String> words) {
        // Each word is wrapped in single quotes, and an inner quote becomes '\'' (close, escaped
        // quote, reopen), so a'b gives 'a'\''b' after a space.
        return words.stream().map(word -> " '" + word.replace("'", "'\\''") + "'").collect(Collectors.joining());
    }

    private static void write(Path file, String text) {
        try {
            Files.writeString(file, text);
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    private void copy(String text) {
        final Clipboard clipboard = new Clipboard(view.getDisplay());
        clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        clipboard.dispose();
    }

    private String saveAs(String name, String... extensions) {
        // The dialog opens on the UI thread through Ui.syncCall. setOverwrite makes it confirm
        // before replacing an existing file, and cancelling gives null.
        return Ui.syncCall(() -> {
            final FileDialog dialog = new FileDialog(view.getShell(), SWT.SAVE);
            dialog.setFileName(name);
            dialog.setFilterExtensions(extensions);
            dialog.setOverwrite(true);
            return dialog.open();
        }, null);
    }

    /**
     * A plain dialog over the window: a message, a text field if a value is given (of several lines when it has a line
     * break), the buttons and Cancel. Returns the button chosen and the text, or null; blocks a caller off the UI thread.
     */
    private String[] ask(String title, String message, String value, String... buttons) {
        return Ui.syncCall(() -> {
            final Shell dialog = new Shell(view.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
            dialog.setText(title);
            dialog.setLayout(new GridLayout());
            if (message != null) {
                new Label(dialog, SWT.WRAP).setText(message);
            }
            // A value with a line break gets a multi-line field, which is why the prepared texts
            // end with a newline.
            final boolean lines = value != null && value.contains("\n");
            final Text text = value != null ? new Text(dialog, SWT.BORDER | (lines ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE)) : null;
            if (text != null) {
                text.setText(value);
                final GridData data = new GridData(SWT.FILL, SWT.FILL, true, lines);
                data.widthHint = 460;
                data.heightHint = lines ? 180 : SWT.DEFAULT;
                text.setLayoutData(data);
            }
            final Composite row = new Composite(dialog, SWT.NONE);
            row.setLayout(new RowLayout());
            final String[][] answer = {null};
            for (String label : buttons) {
                new Button(row, SWT.PUSH).setText(label);
                // The last child of row is the button just made, so each listener captures its own
                // label.
                row.getChildren()[row.getChildren().length - 1].addListener(SWT.Selection, event -> {
                    answer[0] = new String[] {label, text != null ? text.getText().strip() : null};
                    dialog.close();
                });
            }
            new Button(row, SWT.PUSH).setText("Cancel");
            // Cancel is the child after the named buttons, at index buttons.length; like closing
            // the window, it leaves the answer null.
            row.getChildren()[buttons.length].addListener(SWT.Selection, event -> dialog.close());
            dialog.setDefaultButton((Button) row.getChildren()[0]);
            dialog.pack();
            Ui.openModal(dialog);
            return answer[0];
        }, null);
    }

    /** Shows git's output in a window of its own. */
    static void show(GitLogView view, String title, String text) {
        // Built later on the UI thread, so a queued job can call this without waiting.
        Ui.asyncExec(() -> {
            final Shell shell = new Shell(view.getShell(), SWT.SHELL_TRIM);
            shell.setText(title);
            shell.setLayout(new FillLayout());
            final Text content = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
            final Font font = new Font(shell.getDisplay(), "Monospace", 10, SWT.NORMAL);
            // The font is disposed together with the shell, since an SWT font holds a system
            // resource until it is disposed.
            shell.addListener(SWT.Dispose, event -> font.dispose());
            content.setFont(font);
            content.setText(text);
            shell.setSize(820, 600);
            shell.open();
        });
    }
}
