package wt.inf.template;

/**
 * Checks a template's XML.
 */
public class XMLValidator {
	/** Whether the text is well-formed XML. */
	public boolean validateXML(String xml) throws javax.xml.parsers.ParserConfigurationException {
		try {
			javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
			return true;
		} catch (org.xml.sax.SAXException | java.io.IOException e) {
			return false;
		}
	}
}
