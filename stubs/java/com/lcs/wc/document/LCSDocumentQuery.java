// Stand-in for the companion apparel product's document query: finds documents and the objects that reference them.
package com.lcs.wc.document;

import java.util.ArrayList;
import java.util.Collection;

import com.lcs.wc.foundation.LCSQuery;

import wt.fc.WTObject;

public class LCSDocumentQuery extends LCSQuery {
	public Collection<WTObject> getObjectsReferencingDocAsReference(LCSDocument doc) {
		return new ArrayList<>(doc.getReferencedBy());
	}

	public Collection<WTObject> getObjectsReferencingDocAsDescribedBy(LCSDocument doc) {
		return new ArrayList<>(doc.getDescribing());
	}
}
