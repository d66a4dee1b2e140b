package norterex;

/** CancelledException under the name CommitProcessor uses. */
public class WalkCancelledException extends CancelledException {
}
