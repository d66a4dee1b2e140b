package norterex;

/** The index or working-tree row of the Log: there is one of each at most, so the type is the key. */
public record VirtualCommit(VirtualCommitType type, String name, VirtualCommitStatus status) implements RefNode, PseudoNode {
    @Override
    public VirtualCommitType getType() {
        return type;
    }

    public Object getKey() {
        return type;
    }

    public String getName() {
        return name;
    }
}
