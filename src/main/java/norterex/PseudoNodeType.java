package norterex;

/**
 * Both constants are the VirtualCommitType values, so code can compare types by reference.
 */
public interface PseudoNodeType {
    PseudoNodeType workingTree = VirtualCommitType.workingTree;
    PseudoNodeType index = VirtualCommitType.index;
}
