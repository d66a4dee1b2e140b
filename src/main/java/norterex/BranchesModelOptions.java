package norterex;

/** How the branches panel shows refs; without showRefRoots (HEAD only) it shows none. */
public record BranchesModelOptions(boolean a, boolean b, boolean c, boolean showRefRoots, BranchGrouping grouping,
                                   GitFlowBranchSettings gitFlow) {
}
