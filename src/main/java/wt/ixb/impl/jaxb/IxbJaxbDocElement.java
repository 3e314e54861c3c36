/*
 * Parses the stream into a DOM through the inherited initialize, and keeps beside the tree a set
 * of maps and flags for the bound objects of a JAXB-style exchange format. Apart from the tag
 * override, nothing in this class reads these maps or flags; they are holders that callers set and
 * read. The tag given at construction replaces the root element's name in getTag and getTagQName.
 */
package wt.ixb.impl.jaxb;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import wt.ixb.impl.doc.IxbDomDocument;
import wt.util.WTException;

/**
 * A document of a JAXB-bound exchange format: the XML read into a DOM document like any other,
 * with the bound objects that belong to it (children by element and id, foreign objects, reusable
 * objects, sub-objects, the children of a virtual root) kept beside it.
 */
public class IxbJaxbDocElement extends IxbDomDocument {

	private final String formatType;

	private final String tag;

	private final Map knownObjects;

	private Map childrenMap = new HashMap();

	private Map foreignMap = new HashMap();

	private Map tempReusableObjects = new HashMap();

	private Map subObjectMap = new HashMap();

	private Map virtualRootChildrenMap = new HashMap();

	private Object contextObject;

	/**
	 * Both flags start true and change only through their setters.
	 */
	private boolean needSchemaCheck = true;

	private boolean multiple = true;

	public IxbJaxbDocElement(String formatType, String tag, InputStream in, boolean validate, boolean recoverFromDTDErrors, Map knownObjects)
			throws WTException {
		this.formatType = formatType;
		this.tag = tag;
		// A null map is replaced by a new empty map, so getKnownObjects never answers null.
		this.knownObjects = knownObjects == null ? new HashMap() : knownObjects;
		initialize(in, validate, recoverFromDTDErrors);
	}

	public String getFormatType() {
		return formatType;
	}

	@Override
	public String getTag() throws WTException {
		// A null tag falls back to the root element's name through IxbDomDocument.getNode, which
		// throws when the document has no root.
		return tag != null ? tag : super.getTag();
	}

	public QName getTagQName() throws WTException {
		String ns = getDom().getDocumentElement() == null ? null : getDom().getDocumentElement().getNamespaceURI();
		// The namespace comes from the parsed root element, or "" when there is none, while the
		// local part comes from getTag, so a tag given at construction is paired with the root
		// element's namespace.
		return new QName(ns == null ? "" : ns, getTag());
	}

	public Map getKnownObjects() {
		return knownObjects;
	}

	public Map getChildrenMap() {
		return childrenMap;
	}

	public Map getForeignMap() {
		return foreignMap;
	}

	public Map getTempReusableObjects() {
		return tempReusableObjects;
	}

	public Map getSubObjectMap() {
		return subObjectMap;
	}

	public void setSubObjectMap(Map subObjectMap) {
		this.subObjectMap = subObjectMap;
	}

	public Map getVirtualRootChildrenMap() {
		return virtualRootChildrenMap;
	}

	public void setVirtualRootChildrenMap(Map virtualRootChildrenMap) {
		this.virtualRootChildrenMap = virtualRootChildrenMap;
	}

	public Object getContextObject() {
		return contextObject;
	}

	public void setContextObject(Object contextObject) {
		this.contextObject = contextObject;
	}

	public boolean isNeedSchemaCheck() {
		return needSchemaCheck;
	}

	public void setNeedSchemaCheck(boolean needSchemaCheck) {
		this.needSchemaCheck = needSchemaCheck;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
}
