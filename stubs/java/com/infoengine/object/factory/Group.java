// Stand-in for the maker's integration engine group: a named list of elements.
package com.infoengine.object.factory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final List<Element> elements = new ArrayList<>();

	public Group(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addElement(Element e) {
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
