package norterex;

/** A marker a node carries (NodeMarker); the parent nodes themselves are GraphNode links. */
public interface ParentLink {
    ParentLink[] DEFAULTS = new ParentLink[0];
}
