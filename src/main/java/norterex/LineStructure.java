package norterex;

import java.util.ArrayList;
import java.util.List;

/** The revisions one blame root walked, oldest first, each with its lines. */
public final class LineStructure {
    private final boolean reversed;
    private final List<BlameRevision> revisions = new ArrayList<>();

    LineStructure(boolean reversed) {
        this.reversed = reversed;
    }

    List<BlameRevision> getRevisions() {
        return revisions;
    }

    RevisionLines getLines(BlameRevision revision) {
        return revision.lines;
    }

    boolean hasLines() {
        return revisions.stream().anyMatch(revision -> !revision.lines.isEmpty());
    }

    boolean isReversed() {
        return reversed;
    }

    /** The lines of the newest revision, the one the blame started at. */
    List<BlameLine> getNewestLines() {
        return revisions.isEmpty() ? List.of() : revisions.get(revisions.size() - 1).lines;
    }
}
