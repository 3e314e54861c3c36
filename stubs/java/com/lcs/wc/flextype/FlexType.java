// Stand-in for the companion apparel product's flex type: a stored node of the type tree (name, parent) that holds the attributes its objects use; its children are the stored types it is the parent of.
package com.lcs.wc.flextype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.fc.Item;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;

public class FlexType extends Item {
	private static final long serialVersionUID = 1L;
	private String typeName;
	private FlexType parent;
	private final List<FlexTypeAttribute> attributes = new ArrayList<>();

	/** For reading a type from its stream form (a stored type sent over RMI). */
	public FlexType() {
	}

	public FlexType(String typeName, FlexType parent) {
		this.typeName = typeName;
		this.parent = parent;
	}

	/** Every stored type below this one, depth first. */
	public Collection<FlexType> getAllViewableChildren() throws WTException {
		List<FlexType> all = new ArrayList<>();
		QueryResult types = PersistenceHelper.manager.find(new QuerySpec(FlexType.class));
		while (types.hasMoreElements()) {
			FlexType child = (FlexType) types.nextElement();
			if (equals(child.parent)) {
				all.add(child);
				all.addAll(child.getAllViewableChildren());
			}
		}
		return all;
	}

	public String getTypeName() {
		return typeName;
	}

	public FlexType getParent() {
		return parent;
	}

	public void addAttribute(FlexTypeAttribute attribute) {
		attributes.add(attribute);
	}

	/** The type path from the root, e.g. "Product\Apparel". */
	public String getFullNameDisplay(boolean localized) {
		return parent == null ? typeName : parent.getFullNameDisplay(localized) + "\\" + typeName;
	}

	/** The attributes of this type and the types above it, root first. */
	public Collection<FlexTypeAttribute> getAllAttributesUsedBy(FlexTyped object) {
		List<FlexTypeAttribute> all = new ArrayList<>();
		if (parent != null) {
			all.addAll(parent.getAllAttributesUsedBy(object));
		}
		all.addAll(attributes);
		return all;
	}
}
