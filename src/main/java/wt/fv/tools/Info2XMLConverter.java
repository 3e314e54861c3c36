package wt.fv.tools;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import wt.util.WTException;

/**
 * Base of the XML report writers of the vault tools: the report is streamed element by element as
 * SAX events into the file given to {@link #init(String)}, so no document is held in memory.
 */
public class Info2XMLConverter {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";

	private static final AttributesImpl NO_ATTRIBUTES = new AttributesImpl();

	private TransformerHandler handler = null;

	private OutputStream out = null;

	private String fileName = null;

	/**
	 * Opens the report file and the SAX writer into it.
	 */
	public void init(String fileName) throws WTException {
		try {
			SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			TransformerHandler th = factory.newTransformerHandler();
			th.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			th.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
			th.getTransformer().setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			out = new BufferedOutputStream(new FileOutputStream(fileName));
			th.setResult(new StreamResult(out));
			handler = th;
			this.fileName = fileName;
		} catch (TransformerConfigurationException | IOException e) {
			throw new WTException(e);
		}
	}

	public boolean isInitialized() {
		return handler != null;
	}

	public String getFileName() {
		return fileName;
	}

	protected void generateXMLStart(String rootElement) throws SAXException {
		handler.startDocument();
		outputParentStart(rootElement);
	}

	/**
	 * Closes the root element and the report file; the writer is no longer initialized after it.
	 */
	protected void generateXMLEnd(String rootElement) throws SAXException {
		try {
			outputParentEnd(rootElement);
			handler.endDocument();
			out.close();
		} catch (IOException e) {
			throw new SAXException(e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// the exception from the end of the report takes precedence
			}
			handler = null;
			out = null;
		}
	}

	protected void outputParentStart(String name) throws SAXException {
		handler.startElement("", name, name, NO_ATTRIBUTES);
	}

	protected void outputParentEnd(String name) throws SAXException {
		handler.endElement("", name, name);
	}

	/**
	 * One element holding the value's text; a null value gives an empty element.
	 */
	protected void output(String name, String value) throws SAXException {
		outputParentStart(name);
		if (value != null) {
			char[] chars = value.toCharArray();
			handler.characters(chars, 0, chars.length);
		}
		outputParentEnd(name);
	}

	protected void output(String name, Object value) throws SAXException {
		output(name, value == null ? null : String.valueOf(value));
	}

	protected String getNow() {
		return getTime(System.currentTimeMillis());
	}

	protected String getTime(long millis) {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(millis));
	}
}
