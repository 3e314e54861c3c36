/*
 * Wraps one DOM node and implements the IxbElement reads and writes over it. Keys are
 * slash-separated paths ("a/b/c") walked through the first child element of each name, so a single
 * read takes the first match at every level, while the plural getters collect every same-named
 * sibling at the last level. Writes create missing path elements in the owner document through
 * parentOf, and nodes from other documents are imported before they are appended. Serialisation
 * runs through a JAXP Transformer whose source node and DOCTYPE come from overridable hooks, which
 * IxbDomDocument replaces to write the whole document. Tags are kept per wrapper object, one tag
 * per type.
 */
package wt.ixb.impl.doc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wt.facade.ixb.IxbElement;
import wt.facade.ixb.tag.IxTag;
import wt.facade.ixb.tag.IxTagType;
import wt.facade.ixb.tag.IxTaggable;
import wt.util.WTException;

/**
 * IxbElement over a DOM node: an element, or a comment when listed by getElementsAndComments.
 */
public class IxbDomElement implements IxbElement, IxTaggable {

	/**
	 * Used whenever store is given a null or empty encoding name.
	 */
	static final String DEFAULT_ENCODING = "UTF-8";

	protected Node node;

	/**
	 * Holds at most one tag per type, in insertion order; the map belongs to this wrapper object
	 * and not to the DOM node, so a new wrapper of the same node starts with no tags.
	 */
	private final Map<IxTagType, IxTag> tags = new LinkedHashMap<IxTagType, IxTag>();

	/**
	 * For subclasses that supply their node by overriding getNode; the node field then stays null.
	 */
	protected IxbDomElement() {
	}

	public IxbDomElement(Node node) {
		this.node = node;
	}

	public Node getNode() throws WTException {
		return node;
	}

	/**
	 * Every element-only operation goes through this, so on a wrapper of a comment node those
	 * operations throw WTException.
	 */
	protected Element element() throws WTException {
		Node n = getNode();
		if (!(n instanceof Element)) {
			throw new WTException("Not an element: " + n);
		}
		return (Element) n;
	}

	protected Document ownerDocument() throws WTException {
		return getNode().getOwnerDocument();
	}

	/**
	 * Only this implementation's wrappers can be inserted, compared or removed; any other
	 * IxbElement is refused.
	 */
	static Node nodeOf(IxbElement e) throws WTException {
		if (e instanceof IxbDomElement) {
			return ((IxbDomElement) e).getNode();
		}
		throw new WTException("Not a DOM element: " + e);
	}

	/**
	 * Searches direct children only, never deeper descendants.
	 */
	private static Element firstChild(Element parent, String tag) {
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && tag.equals(c.getNodeName())) {
				return (Element) c;
			}
		}
		return null;
	}

	/**
	 * Empty segments are skipped, so "a//b" walks like "a/b", "/a" and "a/" walk like "a", and an
	 * empty key answers this element itself.
	 */
	private Element find(String key) throws WTException {
		Element e = element();
		for (String part : key.split("/")) {
			if (part.isEmpty()) {
				continue;
			}
			e = firstChild(e, part);
			if (e == null) {
				return null;
			}
		}
		return e;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent();
	}

	public String getTag() throws WTException {
		return getNode().getNodeName();
	}

	public IxbElement getParent() throws WTException {
		Node p = getNode().getParentNode();
		return p instanceof Element ? new IxbDomElement(p) : null;
	}

	/**
	 * getTextContent joins the text of all descendants, so for a parent element the result
	 * includes the values of nested elements.
	 */
	public String getValue() throws WTException {
		return getNode().getTextContent();
	}

	/**
	 * Null only when the path has no element; an element that exists but has no text gives "".
	 */
	public String getValue(String key) throws WTException {
		return text(find(key));
	}

	public Enumeration getValues(String key) throws WTException {
		Vector<String> v = new Vector<String>();
		// Only the last segment collects several elements: for "a/b/c", the first a and then its
		// first b are followed, and every c child of that b is listed. A missing parent gives an
		// empty enumeration.
		int slash = key.lastIndexOf('/');
		Element parent = slash < 0 ? element() : find(key.substring(0, slash));
		String tag = key.substring(slash + 1);
		if (parent != null) {
			for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element && tag.equals(c.getNodeName())) {
					v.add(c.getTextContent());
				}
			}
		}
		return v.elements();
	}

	public Integer getIntValue(String key) throws WTException {
		String s = getValue(key);
		// The text is trimmed before parsing; text that is not a number raises
		// NumberFormatException rather than WTException.
		return s == null ? null : Integer.valueOf(s.trim());
	}

	public Long getLongValue(String key) throws WTException {
		String s = getValue(key);
		return s == null ? null : Long.valueOf(s.trim());
	}

	public Double getDoubleValue(String key) throws WTException {
		String s = getValue(key);
		return s == null ? null : Double.valueOf(s.trim());
	}

	public Boolean getBooleanValue(String key) throws WTException {
		String s = getValue(key);
		return s == null ? null : Boolean.valueOf(s.trim());
	}

	public Iterator getKeys() throws WTException {
		// A set, so a name repeated among the children appears once, in first-seen order.
		Set<String> keys = new LinkedHashSet<String>();
		for (Node c = element().getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				keys.add(c.getNodeName());
			}
		}
		return keys.iterator();
	}

	public IxbElement setValue(String key, String value) throws WTException {
		Element e = find(key);
		if (e == null) {
			return addValue(key, value);
		}
		// setTextContent replaces all children, so any nested elements under the first matching
		// element are removed; a path with no element falls back to addValue.
		e.setTextContent(value);
		return new IxbDomElement(e);
	}

	/**
	 * Adds a child element of the key's last name; a key that is a path ("a/b/c") adds it below
	 * the path's elements, which are made where missing (an existing one of that name is reused).
	 */
	public IxbElement addValue(String key, String value) throws WTException {
		int slash = key.lastIndexOf('/');
		Element e = ownerDocument().createElement(key.substring(slash + 1));
		if (value == null) {
			// a null value is left out of the document, so it reads back as null
			return new IxbDomElement(e);
		}
		e.appendChild(ownerDocument().createTextNode(value));
		// parentOf is reached only for a non-null value, so a null value also creates no missing
		// path elements.
		parentOf(key).appendChild(e);
		return new IxbDomElement(e);
	}

	/** The element the last name of the key goes below, made along the key's path where missing. */
	private Element parentOf(String key) throws WTException {
		Element parent = element();
		String[] parts = key.split("/");
		// The last segment is skipped because it names the new element itself: for "a/b/c", the
		// first a is reused or created, then b below it, and b is returned.
		for (int i = 0; i < parts.length - 1; i++) {
			if (parts[i].isEmpty()) {
				continue;
			}
			Element child = firstChild(parent, parts[i]);
			if (child == null) {
				child = ownerDocument().createElement(parts[i]);
				parent.appendChild(child);
			}
			parent = child;
		}
		return parent;
	}

	public IxbElement addValue(String key, int value) throws WTException {
		return addValue(key, String.valueOf(value));
	}

	public IxbElement addValue(String key, long value) throws WTException {
		return addValue(key, String.valueOf(value));
	}

	public IxbElement addValue(String key, boolean value) throws WTException {
		return addValue(key, String.valueOf(value));
	}

	public IxbElement addValue(String key, double value) throws WTException {
		return addValue(key, String.valueOf(value));
	}

	public IxbElement addCDataSectionValue(String key, String value) throws WTException {
		// Unlike addValue, a null value is not skipped: the element is always attached, with an
		// empty CDATA section for null.
		Element e = ownerDocument().createElement(key.substring(key.lastIndexOf('/') + 1));
		e.appendChild(ownerDocument().createCDATASection(value == null ? "" : value));
		parentOf(key).appendChild(e);
		return new IxbDomElement(e);
	}

	public String getAttribute(String name) throws WTException {
		Element e = element();
		// The hasAttribute check matters because DOM getAttribute returns "" for a missing
		// attribute; here a missing attribute reads as null and an empty one as "".
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public void addAttribute(String name, String value) throws WTException {
		element().setAttribute(name, value);
	}

	public Enumeration getAttributes() throws WTException {
		Vector<String> names = new Vector<String>();
		NamedNodeMap m = element().getAttributes();
		for (int i = 0; i < m.getLength(); i++) {
			names.add(m.item(i).getNodeName());
		}
		return names.elements();
	}

	public Hashtable getAttributeValuePairs() throws WTException {
		Hashtable<String, String> h = new Hashtable<String, String>();
		NamedNodeMap m = element().getAttributes();
		for (int i = 0; i < m.getLength(); i++) {
			h.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
		}
		return h;
	}

	public IxbElement getElement(String key) throws WTException {
		Element e = find(key);
		return e == null ? null : new IxbDomElement(e);
	}

	public Enumeration getElements() throws WTException {
		Vector<IxbElement> v = new Vector<IxbElement>();
		for (Node c = element().getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				v.add(new IxbDomElement(c));
			}
		}
		return v.elements();
	}

	public Enumeration getElements(String key) throws WTException {
		Vector<IxbElement> v = new Vector<IxbElement>();
		int slash = key.lastIndexOf('/');
		Element parent = slash < 0 ? element() : find(key.substring(0, slash));
		String tag = key.substring(slash + 1);
		if (parent != null) {
			for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element && tag.equals(c.getNodeName())) {
					v.add(new IxbDomElement(c));
				}
			}
		}
		return v.elements();
	}

	public Enumeration getElementsAndComments() throws WTException {
		Vector<IxbElement> v = new Vector<IxbElement>();
		for (Node c = element().getFirstChild(); c != null; c = c.getNextSibling()) {
			// Comment nodes are wrapped as well; element-only methods throw on those wrappers, so
			// callers tell them apart with isCommentElement.
			if (c instanceof Element || c instanceof Comment) {
				v.add(new IxbDomElement(c));
			}
		}
		return v.elements();
	}

	/** A new child element; a path ("a/b") adds it below the path's elements, as addValue does. */
	public IxbElement addElement(String tag) throws WTException {
		Element e = ownerDocument().createElement(tag.substring(tag.lastIndexOf('/') + 1));
		parentOf(tag).appendChild(e);
		return new IxbDomElement(e);
	}

	public void addElement(IxbElement child) throws WTException {
		Node n = nodeOf(child);
		if (n.getOwnerDocument() != ownerDocument()) {
			// The import is a deep copy, so the child wrapper still points to the original node,
			// not the appended one.
			n = ownerDocument().importNode(n, true);
		}
		element().appendChild(n);
	}

	public void addForeignElementByCopy(IxbElement child) throws WTException {
		element().appendChild(ownerDocument().importNode(nodeOf(child), true));
	}

	public void addForeignElementByAdopt(IxbElement child) throws WTException {
		Node n = nodeOf(child);
		// adoptNode moves the node out of its old document and tree; when it returns null because
		// adoption is not possible, a deep copy is appended instead.
		Node adopted = ownerDocument().adoptNode(n);
		element().appendChild(adopted != null ? adopted : ownerDocument().importNode(n, true));
	}

	public void addAdvancedDomAttributesOfForeignElement(IxbElement other) throws WTException {
		Node n = nodeOf(other);
		NamedNodeMap m = n.getAttributes();
		if (m == null) {
			return;
		}
		for (int i = 0; i < m.getLength(); i++) {
			Attr a = (Attr) m.item(i);
			// Attributes already present here with the same name are overwritten by the other
			// element's values.
			element().setAttribute(a.getName(), a.getValue());
		}
	}

	public void addCommentByCopy(Object comment) throws WTException {
		// Accepts either a wrapper or a raw DOM node; null is ignored, a non-comment node throws
		// WTException, and any other object fails the cast.
		Node n = comment instanceof IxbElement ? nodeOf((IxbElement) comment) : (Node) comment;
		if (n instanceof Comment) {
			element().appendChild(ownerDocument().createComment(n.getNodeValue()));
		} else if (n != null) {
			throw new WTException("Not a comment: " + n);
		}
	}

	public void removeChildElement(IxbElement child) throws WTException {
		// DOM removeChild throws DOMException when the node is not a direct child of this element.
		element().removeChild(nodeOf(child));
	}

	public boolean isCDATASectionElement() throws WTException {
		Node n = getNode();
		if (n instanceof CDATASection) {
			return true;
		}
		NodeList l = n.getChildNodes();
		// An element counts as CDATA only when a CDATA section is its single child; mixed content,
		// or CDATA surrounded by whitespace text, does not count.
		return l.getLength() == 1 && l.item(0) instanceof CDATASection;
	}

	public boolean isCommentElement() throws WTException {
		return getNode() instanceof Comment;
	}

	public boolean isTextElement() throws WTException {
		Node n = getNode();
		if (n.getNodeType() == Node.TEXT_NODE) {
			return true;
		}
		if (!(n instanceof Element)) {
			return false;
		}
		// An element with no children counts as a text element, because the loop finds no non-text
		// child.
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() != Node.TEXT_NODE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A plain element stores only its own subtree, with no DOCTYPE; IxbDomDocument overrides this
	 * and doctypeSystemId.
	 */
	protected Node storeRoot() throws WTException {
		return getNode();
	}

	protected String doctypeSystemId() throws WTException {
		return null;
	}

	/**
	 * The bytes are decoded with the same encoding they were written in, so the string agrees with
	 * the encoding declared in its prolog.
	 */
	public String store(String encoding) throws WTException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		store(bos, encoding);
		try {
			return bos.toString(encodingOf(encoding));
		} catch (UnsupportedEncodingException e) {
			throw new WTException(e);
		}
	}

	public void store(OutputStream out, String encoding) throws WTException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, encodingOf(encoding));
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			String systemId = doctypeSystemId();
			if (systemId != null) {
				t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
			}
			t.transform(new DOMSource(storeRoot()), new StreamResult(out));
			out.flush();
		} catch (TransformerException | IOException e) {
			throw new WTException(e);
		}
	}

	public File store(File file, String encoding) throws WTException {
		// try-with-resources closes the file even when store fails; the file may then be left
		// partly written.
		try (OutputStream out = new FileOutputStream(file)) {
			store(out, encoding);
		} catch (IOException e) {
			throw new WTException(e);
		}
		return file;
	}

	private static String encodingOf(String encoding) {
		return encoding == null || encoding.isEmpty() ? DEFAULT_ENCODING : encoding;
	}

	public Collection<IxTag> getAllTags() throws WTException {
		return new ArrayList<IxTag>(tags.values());
	}

	public IxTag getTag(IxTagType tagType) throws WTException {
		return tags.get(tagType);
	}

	public boolean hasTag(IxTag ixTag) throws WTException {
		// Compares by equality with the tag stored for that tag's type, so a different tag of the
		// same type is not found.
		return ixTag != null && ixTag.equals(tags.get(ixTag.getType()));
	}

	public boolean hasTagType(IxTagType ixTagType) throws WTException {
		return tags.containsKey(ixTagType);
	}

	public boolean addTag(IxTag ixTag) throws WTException {
		// Map.put returns the previous tag of that type, so the result is false only when an equal
		// tag was already stored; replacing another tag of the same type returns true.
		return !ixTag.equals(tags.put(ixTag.getType(), ixTag));
	}

	public boolean addTags(Collection<IxTag> ixTags) throws WTException {
		boolean changed = false;
		for (IxTag t : ixTags) {
			// The compound assignment keeps applying every tag even after an earlier one has
			// already changed the map.
			changed |= addTag(t);
		}
		return changed;
	}

	public boolean removeTag(IxTag ixTag) throws WTException {
		if (hasTag(ixTag)) {
			tags.remove(ixTag.getType());
			return true;
		}
		return false;
	}

	public boolean removeTags(Collection<IxTag> ixTags) throws WTException {
		boolean changed = false;
		for (IxTag t : ixTags) {
			changed |= removeTag(t);
		}
		return changed;
	}

	public boolean removeTagOfType(IxTagType ixTagType) throws WTException {
		return tags.remove(ixTagType) != null;
	}

	public boolean removeTagsOfType(Collection<IxTagType> ixTagTypes) throws WTException {
		boolean changed = false;
		for (IxTagType t : ixTagTypes) {
			changed |= removeTagOfType(t);
		}
		return changed;
	}

	public Collection<IxTag> getApplicableTags() throws WTException {
		return getAllTags();
	}

	public void removeAllTags() throws WTException {
		tags.clear();
	}

	public String getIdentity() throws WTException {
		return getTag();
	}

	@Override
	public boolean equals(Object o) {
		// Equality is the identity of the wrapped node: two wrappers of one node are equal even
		// when their tags differ, and a wrapper whose node field is null, such as IxbDomDocument,
		// equals no object.
		return o instanceof IxbDomElement && ((IxbDomElement) o).node == node && node != null;
	}

	@Override
	public int hashCode() {
		return node == null ? 0 : node.hashCode();
	}
}
