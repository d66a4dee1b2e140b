/*
 * Adapts a BranchSet to the BranchResolver interface, passing each ref lookup and each
 * current-branch query straight to that set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchRefLookup implements BranchResolver {
    final BranchSet branchSet;

    BranchRefLookup(BranchSet branchSet) {
        this.branchSet = branchSet;
    }

    @Override
    public CommitId findRef(@NotNull BranchRef ref) {
        return branchSet.resolve(ref);
    }

    @Override
    @Nullable
    public BranchRef getCurrentBranch() {
        return branchSet.getCurrentBranch();
    }
}
