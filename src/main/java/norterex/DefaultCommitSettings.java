package norterex;

import java.util.Set;

/** The statuses that make files count for a commit command; unstaged and untracked ones count if flagged. */
public record DefaultCommitSettings(Set staged, Set unmerged, Set special, boolean includeUnstaged, boolean includeUntracked)
        implements CommitSettings {
}
