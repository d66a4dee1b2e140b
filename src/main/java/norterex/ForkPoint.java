package norterex;

/** The root and revision at which a walked commit was seen. */
final class ForkPoint {
    final BlameRoot root;
    final BlameRevision revision;

    ForkPoint(BlameRoot root, BlameRevision revision) {
        this.root = root;
        this.revision = revision;
    }

    @Override
    public String toString() {
        return revision + "@" + root;
    }
}
