/*
 * Builds row models; create keeps only the source and ignores its other arguments.
 */
package norterex;

public final class RowModels {
    private RowModels() {
    }

    public static RowModel create(RowSource source, GitLogView view, Object compareFactory, ActionContext context) {
        return new RowModel(source);
    }
}
