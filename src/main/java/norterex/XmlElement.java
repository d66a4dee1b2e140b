package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a settings-style XML file, where a stored object is
 * {@code <entry name="key" title="@Type">} with its fields as children such as
 * {@code <ahead value="1" type="int"/>}.
 */
public final class XmlElement implements XmlContainer {
    @NotNull
    private final Element element;

    XmlElement(@NotNull Element element) {
        this.element = element;
    }

    /** The name attribute, else the tag name: keys such as "root-/x/repo" are no valid tag names. */
    @NotNull
    public String getName() {
        return element.hasAttribute("name") ? element.getAttribute("name") : element.getTagName();
    }

    /** The title attribute, e.g. the type of the stored object. */
    @Nullable
    public String getTitle() {
        return getAttribute("title");
    }

    @Nullable
    public String getAttribute(@NotNull String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    @Override
    @NotNull
    public List<XmlElement> getChildren() {
        final List<XmlElement> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element child) {
                children.add(new XmlElement(child));
            }
        }
        return children;
    }

    @NotNull
    public Iterator<XmlElement> childIterator() {
        return getChildren().iterator();
    }
}
