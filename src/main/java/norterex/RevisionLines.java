package norterex;

import java.util.ArrayList;

/** The lines of the file at one revision. */
final class RevisionLines extends ArrayList<BlameLine> {
    private final BlameRevision revision;

    RevisionLines(BlameRevision revision) {
        this.revision = revision;
    }

    BlameRevision getRevision() {
        return revision;
    }
}
