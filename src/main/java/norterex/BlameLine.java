package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A line of a file in a blame. Revisions of one root share the object while the line stays unchanged,
 * so the origin found for an older revision holds for the newer ones too.
 */
public final class BlameLine {
    private final String text;
    @Nullable
    private BlameRevision revision;
    /** The merge revision through which the origin came from another branch. */
    @Nullable
    private BlameRevision connectedRevision;

    BlameLine(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The revision that introduced the line; null while unknown. */
    @Nullable
    public BlameRevision getRevision() {
        return revision;
    }

    void setRevision(@Nullable BlameRevision revision) {
        this.revision = revision;
    }

    void setConnectedRevision(BlameRevision revision) {
        connectedRevision = revision;
    }

    static boolean matches(BlameLine a, BlameLine b) {
        return a.text.equals(b.text);
    }

    @Override
    public String toString() {
        return "'" + text + "' from " + revision + (connectedRevision != null ? " via " + connectedRevision : "");
    }
}
