// Stand-in for the platform's DOM document generators: the named generator gives an empty document
// for an object's encoding.
package wt.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import wt.util.xml.XMLMechanismException;

public class DOMDocumentGenerator {
	private final String name;

	private DOMDocumentGenerator(String name) {
		this.name = name;
	}

	public static DOMDocumentGenerator newDOMDocumentGenerator(String name) {
		return new DOMDocumentGenerator(name);
	}

	public String getName() {
		return name;
	}

	public Document createDOMDocument() throws XMLMechanismException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new XMLMechanismException(e);
		}
	}
}
