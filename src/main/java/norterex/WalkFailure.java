package norterex;

/** Why a log walk failed. */
public interface WalkFailure {
}
