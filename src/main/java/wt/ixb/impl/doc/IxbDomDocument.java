/*
 * Holds a parsed or newly built DOM Document and exposes it through the IxbElement methods
 * inherited from IxbDomElement, which reach it through the overridden getNode, ownerDocument,
 * storeRoot and doctypeSystemId hooks. Every parse goes through one builder setup: its entity
 * resolver maps a DOCTYPE system id to a local DTD file by its last path segment, and its error
 * handler decides whether validation errors stop the parse. The system id read from the DOCTYPE is
 * kept so that store writes it back as the output DOCTYPE. The root-element methods replace any
 * existing document element instead of adding a second one.
 */
package wt.ixb.impl.doc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.util.WTException;

/**
 * DOM-backed IxbDocument. As an element it stands for its root element. A DTD named in the
 * DOCTYPE is read from the folder named by the system property wt.ixb.dtd.dir (or
 * codebase/registry/ixb/dtds) when present there, else taken as empty.
 */
public class IxbDomDocument extends IxbDomElement implements IxbDocument {

	private Document dom;

	private String systemId;

	public IxbDomDocument() throws WTException {
		try {
			// Nothing is parsed here, so the builder flags do not matter; the empty document has
			// no root until createRootElement or addRootElement adds one.
			dom = newBuilder(false, false).newDocument();
		} catch (ParserConfigurationException e) {
			throw new WTException(e);
		}
	}

	public IxbDomDocument(Document dom) {
		this.dom = dom;
		DocumentType dt = dom.getDoctype();
		// Null when there is no DOCTYPE or it declares no system id; in that case store writes no
		// DOCTYPE.
		this.systemId = dt == null ? null : dt.getSystemId();
	}

	public void initialize(InputStream in, boolean validate) throws WTException {
		initialize(in, validate, false);
	}

	public void initialize(InputStream in, boolean validate, final boolean recoverFromDTDErrors) throws WTException {
		try {
			DocumentBuilder b = newBuilder(validate, recoverFromDTDErrors);
			dom = b.parse(in);
			DocumentType dt = dom.getDoctype();
			systemId = dt == null ? null : dt.getSystemId();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new WTException(e);
		}
	}

	private static DocumentBuilder newBuilder(boolean validate, final boolean recover) throws ParserConfigurationException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setValidating(validate);
		DocumentBuilder b = f.newDocumentBuilder();
		// Resolves by file name only: for "a/b/x.dtd" it looks for x.dtd in the DTD folder. When
		// no such file exists, an empty stream is returned, so the parser goes on without those
		// declarations.
		b.setEntityResolver((publicId, sysId) -> {
			File dtd = dtdFile(sysId);
			return dtd != null ? new InputSource(dtd.toURI().toString()) : new InputSource(new ByteArrayInputStream(new byte[0]));
		});
		b.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) throws SAXException {
				// With recovery on, validation errors are swallowed and parsing continues; fatal
				// well-formedness errors always abort, and warnings are always ignored.
				if (!recover) {
					throw e;
				}
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return b;
	}

	private static File dtdFile(String sysId) {
		if (sysId == null) {
			return null;
		}
		// When there is no slash, lastIndexOf gives -1, so +1 keeps the whole id.
		String name = sysId.substring(sysId.lastIndexOf('/') + 1);
		String dir = System.getProperty("wt.ixb.dtd.dir");
		// wt.ixb.dtd.dir takes precedence; otherwise the folder is derived from
		// wt.codebase.location; when neither is set, no DTD file is used.
		if (dir == null) {
			String codebase = System.getProperty("wt.codebase.location");
			dir = codebase == null ? null : codebase + File.separator + "registry" + File.separator + "ixb" + File.separator + "dtds";
		}
		File f = dir == null ? null : new File(dir, name);
		return f != null && f.isFile() ? f : null;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	/**
	 * Answers the root element, not the Document, so the inherited element operations act on the
	 * root; an empty document makes them throw.
	 */
	@Override
	public Node getNode() throws WTException {
		Element root = dom.getDocumentElement();
		if (root == null) {
			throw new WTException("Document has no root element");
		}
		return root;
	}

	@Override
	protected Document ownerDocument() {
		return dom;
	}

	/**
	 * Serialising from the Document node writes the whole document rather than just the root
	 * subtree.
	 */
	@Override
	protected Node storeRoot() {
		return dom;
	}

	@Override
	protected String doctypeSystemId() {
		return systemId;
	}

	public Document getDom() throws WTException {
		return dom;
	}

	public IxbElement getRootElement() throws WTException {
		Element root = dom.getDocumentElement();
		// A new wrapper is made on each call, and tags live on the wrapper object, so tags added
		// to one returned wrapper are not seen on the next.
		return root == null ? null : new IxbDomElement(root);
	}

	public IxbElement createRootElement(String tag) throws WTException {
		Element old = dom.getDocumentElement();
		Element root = dom.createElement(tag);
		if (old != null) {
			dom.replaceChild(root, old);
		} else {
			dom.appendChild(root);
		}
		return new IxbDomElement(root);
	}

	public void addRootElement(IxbElement element) throws WTException {
		Node n = nodeOf(element);
		// A node from another document is deep-copied into this one, so the caller's node is not
		// the one placed in the tree.
		if (n.getOwnerDocument() != dom) {
			n = dom.importNode(n, true);
		}
		Element old = dom.getDocumentElement();
		if (old != null) {
			dom.replaceChild(n, old);
		} else {
			dom.appendChild(n);
		}
	}

	public IxbElement createElement(String tag) throws WTException {
		return new IxbDomElement(dom.createElement(tag));
	}

	public IxbElement createElement(String tag, String value) throws WTException {
		Element e = dom.createElement(tag);
		if (value != null) {
			e.appendChild(dom.createTextNode(value));
		}
		return new IxbDomElement(e);
	}

	public IxbElement createCDataSectionElement(String tag, String value) throws WTException {
		Element e = dom.createElement(tag);
		// A null value becomes an empty CDATA section, so the element always has exactly one
		// child.
		e.appendChild(dom.createCDATASection(value == null ? "" : value));
		return new IxbDomElement(e);
	}
}
