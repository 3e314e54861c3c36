/*
 * Compiles an XSL rule once at construction, from a path, a file or a DOM element, into reusable
 * Templates, and applies it to documents through tuneXMLFile. A null rule source leaves the tuner
 * without a rule, so hasRule reports false. Failures while compiling or applying the rule surface
 * as WTException wrapping the transformer error.
 */
package wt.ixb.tuner;

import java.io.File;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.ixb.impl.doc.IxbDomDocument;
import wt.ixb.impl.doc.IxbDomElement;
import wt.util.WTException;

/**
 * Rewrites each document of an export or import with the XSL rule file given for it. Without a
 * rule the document passes unchanged; a rule whose output has no root element drops the
 * document (null).
 */
public class Tuner {

	private final Templates rule;

	public Tuner() {
		this.rule = null;
	}

	public Tuner(String rulePath) throws WTException {
		this(rulePath == null ? null : new File(rulePath));
	}

	public Tuner(File ruleFile) throws WTException {
		try {
			this.rule = ruleFile == null ? null : TransformerFactory.newInstance().newTemplates(new StreamSource(ruleFile));
		} catch (TransformerException e) {
			throw new WTException(e);
		}
	}

	public Tuner(IxbElement ruleElement) throws WTException {
		try {
			this.rule = ruleElement == null ? null : TransformerFactory.newInstance().newTemplates(new DOMSource(nodeOf(ruleElement)));
		} catch (TransformerException e) {
			throw new WTException(e);
		}
	}

	/**
	 * Only a document or a DOM-backed element can be turned into a DOM node for the transformer;
	 * any other IxbElement, including null, is rejected with WTException.
	 */
	private static Node nodeOf(IxbElement element) throws WTException {
		if (element instanceof IxbDocument) {
			return ((IxbDocument) element).getDom();
		}
		if (element instanceof IxbDomElement) {
			return ((IxbDomElement) element).getNode();
		}
		throw new WTException("Rule is not a DOM element: " + element);
	}

	public boolean hasRule() {
		return rule != null;
	}

	public IxbDocument tuneXMLFile(IxbDocument document) throws WTException {
		if (rule == null || document == null) {
			return document;
		}
		try {
			DOMResult result = new DOMResult();
			// A new Transformer is taken on each call because compiled Templates may be shared
			// across threads while a Transformer may not.
			rule.newTransformer().transform(new DOMSource(document.getDom()), result);
			// A DOMResult created without a node receives a fresh Document from the transformer,
			// which is why this cast holds.
			Document out = (Document) result.getNode();
			return out.getDocumentElement() == null ? null : new IxbDomDocument(out);
		} catch (TransformerException e) {
			throw new WTException(e);
		}
	}
}
