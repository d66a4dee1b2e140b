package norterex;

/** A revision of another root that a root joins at commit and path. */
final class RootConnection {
    final BlameRoot root;
    final CommitInfo commit;
    final FilePath path;
    final BlameRevision revision;

    RootConnection(BlameRoot root, CommitInfo commit, FilePath path, BlameRevision revision) {
        this.root = root;
        this.commit = commit;
        this.path = path;
        this.revision = revision;
    }
}
