// Stand-in for the companion apparel product's document: a flex-typed stored object that knows the objects referencing it (as reference or as described-by); its identity is its name attribute.
package com.lcs.wc.document;

import java.util.ArrayList;
import java.util.List;

import com.lcs.wc.flextype.FlexTypedItem;

import wt.fc.WTObject;

public class LCSDocument extends FlexTypedItem {
	private static final long serialVersionUID = 1L;
	private final List<WTObject> referencedBy = new ArrayList<>();
	private final List<WTObject> describing = new ArrayList<>();

	@Override
	public String getIdentity() {
		Object name = getValue("name");
		return name == null ? null : name.toString();
	}

	public void addReferencingObject(WTObject object, boolean describedBy) {
		(describedBy ? describing : referencedBy).add(object);
	}

	List<WTObject> getReferencedBy() {
		return referencedBy;
	}

	List<WTObject> getDescribing() {
		return describing;
	}
}
