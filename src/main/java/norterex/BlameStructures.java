package norterex;

final class BlameStructures {
    private BlameStructures() {
    }

    /** Lines still without origin (e.g. no match behind a merge) came with the oldest revision that holds them. */
    static void finish(LineStructure structure) {
        for (BlameRevision revision : structure.getRevisions()) {
            for (BlameLine line : revision.lines) {
                if (line.getRevision() == null) {
                    line.setRevision(revision);
                }
            }
        }
    }
}
