package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A node with child elements. */
public interface XmlContainer extends XmlNode {
    @NotNull
    List<XmlElement> getChildren();
}
