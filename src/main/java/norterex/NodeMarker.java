package norterex;

/** A CommitMarker as the node keeps it. */
public record NodeMarker(String name, String type) implements ParentLink {
}
