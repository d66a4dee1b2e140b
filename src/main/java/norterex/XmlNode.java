package norterex;

/** A node of a parsed XML document. */
public interface XmlNode {
}
