package norterex;

public enum VirtualCommitType {
    index, workingTree
}
