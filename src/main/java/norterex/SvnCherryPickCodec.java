package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The pending-cherry-pick file: "#" comment lines and one line "revisions: 12,15". Text without
 * that line, such as an empty file, holds no revisions.
 */
public final class SvnCherryPickCodec {
    private static final String REVISIONS = "revisions:";

    private SvnCherryPickCodec() {
    }

    @NotNull
    public static SvnCherryPickState parse(@NotNull String text) throws SvnCherryPickParseException {
        for (String line : text.split("\n")) {
            if (line.startsWith(REVISIONS)) {
                try {
                    return SvnCherryPickState.of(RevisionSet.parse(line.substring(REVISIONS.length())));
                }
                catch (RevisionSetException e) {
                    throw new SvnCherryPickParseException(e.getMessage(), e);
                }
            }
        }
        return new SvnCherryPickState(null);
    }

    /** The comment, when not empty, goes first as "#" lines. */
    @NotNull
    public static String format(@NotNull SvnCherryPickState state, @NotNull String comment) {
        final StringBuilder text = new StringBuilder();
        if (!comment.isEmpty()) {
            text.append("# ").append(comment.replace("\n", "\n# ")).append('\n');
        }
        if (state.getRevisions() != null) {
            text.append(REVISIONS).append(' ').append(state.getRevisions()).append('\n');
        }
        return text.toString();
    }
}
