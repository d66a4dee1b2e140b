package norterex;

/** Whether a selection is one file, and which. */
public record NodeStatus(boolean singleFile, NodeFile file) {
    public boolean isSingleFile() {
        return singleFile;
    }
    public NodeFile getFile() {
        return file;
    }
}
