package norterex;

/** A mark the path walk puts on a commit. */
public record CommitMarker(String name, String type) {
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
