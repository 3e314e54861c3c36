// Stand-in for the companion apparel product's query helper: finds an object by its object id (a reference string).
package com.lcs.wc.foundation;

import wt.fc.ReferenceFactory;
import wt.util.WTException;

public class LCSQuery {
	public static Object findObjectById(String oid) throws WTException {
		return new ReferenceFactory().getReference(oid).getObject();
	}
}
