/*
 * Wraps a parsed document's root node; XmlParser builds it with an XmlElement as the root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class XmlDocument {
    @NotNull
    private final XmlNode root;

    XmlDocument(@NotNull XmlNode root) {
        this.root = root;
    }

    /** The document element. */
    @NotNull
    public XmlNode getRoot() {
        return root;
    }
}
