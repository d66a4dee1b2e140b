package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The commits being merged (ORIG_HEAD first when known) and the prepared merge message. */
public record MergeHeads(@NotNull List<CommitId> heads, @Nullable String mergeMessage) {
    public static final MergeHeads EMPTY = new MergeHeads(List.of(), null);

    public MergeHeads {
        heads = List.copyOf(heads);
    }

    @NotNull
    public List<CommitId> getHeads() {
        return heads;
    }

    @Nullable
    public String getMergeMessage() {
        return mergeMessage;
    }
}
