// Stand-in for the business administrative change framework's collection spec: the category of objects to collect, the containers
// to collect them from and attribute filters (attribute name to the list of allowed values).
package com.ptc.windchill.bac;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import wt.fc.collections.WTHashSet;

public class BACCollectionSpec implements Serializable {
	private static final long serialVersionUID = 1L;

	private final CollectionCategory category;
	private WTHashSet containers = new WTHashSet();
	private final Map<String, Object> attributes = new HashMap<>();

	public BACCollectionSpec(CollectionCategory category) {
		this.category = category;
	}

	public CollectionCategory getCategory() {
		return category;
	}

	public WTHashSet getContainers() {
		return containers;
	}

	public void setContainers(WTHashSet containers) {
		this.containers = containers;
	}

	public Map getAttributes() {
		return attributes;
	}
}
