package norterex;

/**
 * Both constants are the VirtualCommitType values, so code can compare types by reference.
 */
public interface RefNodeType {
    RefNodeType workingTree = VirtualCommitType.workingTree;
    RefNodeType index = VirtualCommitType.index;
}
