/*
 * Names the two virtual Log rows: the index and the working tree.
 */
package norterex;

public enum VirtualCommitType implements RefNodeType, PseudoNodeType {
    index, workingTree
}
