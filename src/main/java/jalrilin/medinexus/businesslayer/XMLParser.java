package jalrilin.medinexus.businesslayer;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML text that the web methods return.
 */
public class XMLParser {

	/** The parsed reply, or an empty Document when the text does not parse. */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			try {
				// A reply that does not parse, null included, becomes an empty Document, so
				// callers find no elements instead of catching an exception.
				return builder.parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				return builder.newDocument();
			}
		} catch (Exception e) {
			// Reached only when no DocumentBuilder can be created.
			throw new IllegalStateException(e);
		}
	}

	/** The text of the first element named tag under item, "" when there is none. */
	public String getValue(Element item, String tag) {
		NodeList nl = item.getElementsByTagName(tag);
		// Only the first match counts; a missing tag and an empty one both give "".
		return nl.getLength() > 0 ? getElementValue(nl.item(0)) : "";
	}

	/** The node's own text children joined, "" when it has none. */
	public String getElementValue(Node elem) {
		StringBuilder text = new StringBuilder();
		if (elem != null) {
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
				// Only direct text and CDATA children are read: <Message>Session <b>timed</b>
				// out</Message> gives "Session  out".
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					text.append(child.getNodeValue());
				}
			}
		}
		return text.toString();
	}
}
