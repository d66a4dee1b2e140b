package norterex;

import java.io.File;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Value;

/** Files of repositories that a commit covers. */
@Value
public class FileSet {
    public static final FileSet EMPTY = new FileSet(new RepoSet());
    /** Changes of tracked files, staged or not. */
    static final Set<StatusFiles.Kind> CHANGES = EnumSet.complementOf(EnumSet.of(StatusFiles.Kind.UNTRACKED));
    static final Set<StatusFiles.Kind> STAGED = EnumSet.of(StatusFiles.Kind.ADDED, StatusFiles.Kind.CHANGED, StatusFiles.Kind.REMOVED);

    RepoSet repos;

    public boolean isEmpty() {
        return repos.isEmpty();
    }

    public static FileSet copyOf(FileSet set) {
        return of(set.repos);
    }

    /** Without the root entries and without the entries that are folders on disk, as asked. */
    public static FileSet filter(FileSet set, boolean skipRoots, boolean skipFolders) {
        return of(set.repos.stream().filter(entry -> !(skipRoots && entry.isRoot())
                && !(skipFolders && new File(entry.root().getDirectory(), entry.path().getPath()).isDirectory())).toList());
    }

    public static FileSet collectFrom(NodeFiles files, FileCollector collector) {
        return of(files.getEntries().stream().map(collector::collect).toList());
    }

    /** The paths of a (freshly read) root below a path whose status is of the given kinds. */
    static FileSet ofKinds(RepositoryRoot root, FilePath under, Set<StatusFiles.Kind> kinds) {
        return of(root.getStatusFiles().getFiles().stream().filter(entry -> kinds.contains(entry.kind()))
                      .map(entry -> FilePath.of(entry.path())).filter(path -> path.relativeTo(under) != null)
                      .map(path -> new RepoEntry(root, path)).toList());
    }

    /** The entries of set whose working-tree state is not in the index of the freshly read root. */
    static FileSet missing(FileSet set, RepositoryRoot fresh) {
        final Set<String> unstaged = fresh.getStatusFiles().getFiles().stream().filter(entry -> !STAGED.contains(entry.kind()))
                                          .map(StatusFiles.Entry::path).collect(Collectors.toSet());
        return of(set.repos.stream().filter(entry -> unstaged.contains(entry.path().getPath())).toList());
    }

    private static FileSet of(Collection<RepoEntry> entries) {
        final RepoSet set = new RepoSet();
        set.addAll(entries);
        return new FileSet(set);
    }
}
