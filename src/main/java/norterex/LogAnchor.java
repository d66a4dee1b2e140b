package norterex;

/** Where a Log opens: the ref whose commit it shows and the commit it must contain. */
public record LogAnchor(DisplayAnchor getAnchorToDisplay, CommitId getAnchorCommit) {
}
