package norterex;

/** With fastForward a finish merge may fast-forward instead of making a merge commit. */
public record FinishOptions(boolean fastForward) {
}
