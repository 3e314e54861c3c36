// Stand-in base of the companion apparel product's business objects: a stored item of a flex type, its attribute values in a map, indexable.
package com.lcs.wc.flextype;

import java.util.HashMap;
import java.util.Map;

import wt.access.PolicyAccessControlled;
import wt.fc.Item;
import wt.index.Indexable;
import wt.index.IndexerSet;

public abstract class FlexTypedItem extends Item implements FlexTyped, Indexable, PolicyAccessControlled {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> values = new HashMap<>();
	private FlexType flexType;
	private IndexerSet indexerSet;

	@Override
	public FlexType getFlexType() {
		return flexType;
	}

	public void setFlexType(FlexType flexType) {
		this.flexType = flexType;
	}

	@Override
	public Object getValue(String key) {
		return values.get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	@Override
	public IndexerSet getIndexerSet() {
		return indexerSet;
	}

	@Override
	public void setIndexerSet(IndexerSet indexerSet) {
		this.indexerSet = indexerSet;
	}
}
