package main.java.io.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads and writes the texts and settings of the program, kept in the XML file
 * properties.xml. The file used is a copy in the user's home folder, made from the
 * default file in the resources on the first start, so that settings hold after a restart.
 */
public class PropertiesHandler {

    private static final String PROPERTIES_FILE = "properties.xml";

    /** The language in force, "Deutsch" or "English". */
    public static String DEFAULT_LANGUAGE;

    /**
     * One copy per user, shared by every start of the program. The leading dot hides it on
     * Unix-like systems.
     */
    private File propertiesFile = new File(System.getProperty("user.home"), ".buergerbus-" + PROPERTIES_FILE);
    private Document document;
    private XPath xPath = XPathFactory.newInstance().newXPath();

    public PropertiesHandler() throws ParserConfigurationException, IOException, SAXException {
        // The copy is made only once. Later changes to the default file never reach an existing
        // copy.
        if (!propertiesFile.exists()) {
            // If the resource is missing, getResourceAsStream returns null and Files.copy fails.
            try (InputStream defaultProperties = getClass().getResourceAsStream("/" + PROPERTIES_FILE)) {
                Files.copy(defaultProperties, propertiesFile.toPath());
            }
        }
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(propertiesFile);
        // Must follow the parse. getProperty(key) reads this static field, so no text can be
        // looked up before a handler has been built. The handler built last sets it for all of
        // them.
        DEFAULT_LANGUAGE = getProperty("defaultLanguage", "language");
    }

    /**
     * @param key - element under the root element
     * @return the text of the key in the language in force
     */
    public String getProperty(String key) {
        return getProperty(key, DEFAULT_LANGUAGE);
    }

    /**
     * @param key - element under the root element
     * @param child - element under the key
     * @return the text of the child element
     */
    public String getProperty(String key, String child) {
        // When no element matches, getNode returns null and this throws a NullPointerException.
        return getNode(key, child).getTextContent();
    }

    /**
     * Sets the text of the child element of the key and writes the file back.
     */
    public void setProperty(String key, String child, String value) throws TransformerException {
        getNode(key, child).setTextContent(value);
        // Each change rewrites the whole file. If writing fails, the change stays in memory only.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(propertiesFile));
    }

    private Node getNode(String key, String child) {
        try {
            return (Node) xPath.evaluate("/*/" + key + "/" + child, document, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            // A malformed path becomes an unchecked exception, so callers do not have to declare
            // it.
            throw new IllegalArgumentException(e);
        }
    }
}
