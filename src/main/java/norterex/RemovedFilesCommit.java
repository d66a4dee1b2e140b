package norterex;

import lombok.AllArgsConstructor;

/** Once confirmed, commits the staged changes of the selected files' repositories as they are in the index. */
@AllArgsConstructor
class RemovedFilesCommit extends ConfirmationCallback {
    private final CommitController controller;
    private final FileCollector collector;
    private final FileSet fileSet;
    private final RepositoryRoot root;
    private final ErrorHandler handler;

    @Override
    protected void confirm() {
        final RepoSet staged = new RepoSet();
        for (RepositoryRoot repo : RepoTarget.repositoriesOf(fileSet.getRepos())) {
            staged.addAll(FileSet.ofKinds(controller.options.getRunner().reload(repo), FilePath.ROOT, FileSet.STAGED).getRepos());
        }
        controller.commitChecked(root, new FileSet(staged), FileSet.EMPTY, false, null, new CommitParams(), handler);
    }
}
