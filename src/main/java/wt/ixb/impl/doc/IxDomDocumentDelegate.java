/*
 * Builds IxbDomDocument instances for the XML format: empty, parsed from a stream, wrapped around
 * an existing DOM tree, or started with a named root element. The format-typed overload ignores
 * the format type, format name, context map and virtual-root flag, and parses the stream just as
 * the plain stream overload does.
 */
package wt.ixb.impl.doc;

import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Element;

import wt.facade.ixb.IxbDocument;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.IXDocumentDelegate;
import wt.util.WTException;

/**
 * The document delegate of the default (XML) format: DOM-backed documents.
 */
public class IxDomDocumentDelegate implements IXDocumentDelegate {

	public IxbDocument newIxbDocument() throws WTException {
		return new IxbDomDocument();
	}

	public IxbDocument newIxbDocument(InputStream fileIn, boolean validate, boolean recoverFromDTDErrors) throws WTException {
		IxbDomDocument doc = new IxbDomDocument();
		doc.initialize(fileIn, validate, recoverFromDTDErrors);
		return doc;
	}

	public IxbDocument newIxbDocument(Element domDoc) throws WTException {
		// Wraps the whole owner document, not the element alone, so the result's root is the
		// document element even when a nested element is passed.
		return new IxbDomDocument(domDoc.getOwnerDocument());
	}

	public IxbDocument newIxbDocument(Exporter exporter, String tag) throws WTException {
		IxbDomDocument doc = new IxbDomDocument();
		// The exporter is not consulted; only the tag is used, to name the new root.
		doc.createRootElement(tag);
		return doc;
	}

	public IxbDocument newIxbDocument(ExportImportFormatType exportImportFormatType, String format, InputStream content, boolean validate,
			boolean recoverFromDTDErrors, Map<String, Object> context, boolean virtualRoot) throws WTException {
		return newIxbDocument(content, validate, recoverFromDTDErrors);
	}
}
