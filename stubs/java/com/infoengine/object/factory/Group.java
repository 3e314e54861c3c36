// Stand-in for the maker's integration engine group: a named list of elements.
package com.infoengine.object.factory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final List<Element> elements = new ArrayList<>();

	public Group() {
		this(null);
	}

	public Group(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addElement(Element e) {
		elements.add(e);
	}

	public java.util.Enumeration getElements() {
		return java.util.Collections.enumeration(new ArrayList<>(elements));
	}

	/** The first element whose meta value of the key is the value; null when none. */
	public Element getElementWithMetaValue(String key, String value) {
		for (Element e : elements) {
			if (value.equals(String.valueOf(e.getMetaValue(key)))) {
				return e;
			}
		}
		return null;
	}

	public Element getElementByUfid(String ufid) {
		for (Element e : elements) {
			if (ufid.equals(e.getUfid())) {
				return e;
			}
		}
		return null;
	}

	/** Puts the element in place of the one with its ufid (or adds it when there is none). */
	public void addElementByUfid(Element e) {
		for (int i = 0; i < elements.size(); i++) {
			if (e.getUfid() != null && e.getUfid().equals(elements.get(i).getUfid())) {
				elements.set(i, e);
				return;
			}
		}
		elements.add(e);
	}

	public int getElementCount() {
		return elements.size();
	}

	public Element getElementAt(int index) {
		return elements.get(index);
	}

	/** The attribute of the element at the index, or null when there is no such element or value. */
	public Object getAttributeValue(int index, String attribute) {
		return index >= 0 && index < elements.size() ? elements.get(index).getValue(attribute) : null;
	}
}
