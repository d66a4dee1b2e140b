/*
 * Parses an XML file with the JDK's DOM builder and wraps its document element as an XmlElement
 * inside an XmlDocument.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public final class XmlParser {
    private XmlParser() {
    }

    @NotNull
    public static XmlDocument parse(@NotNull File file) throws XmlParseException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A settings file needs no DTD; refusing one keeps external entities out.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return new XmlDocument(new XmlElement(factory.newDocumentBuilder().parse(file).getDocumentElement()));
        }
        catch (ParserConfigurationException | SAXException | IOException e) {
            // Configuration, parse and I/O failures all become one XmlParseException that names
            // the file and carries the original exception as its cause.
            throw new XmlParseException("Can't read " + file + ": " + e.getMessage(), e);
        }
    }
}
