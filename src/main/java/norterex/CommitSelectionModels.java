/*
 * Creates an empty selection model; the parts passed in are ignored.
 */
package norterex;

public final class CommitSelectionModels {
    public static CommitSelectionModel create(Object... parts) {
        return new CommitSelectionModel();
    }
}
