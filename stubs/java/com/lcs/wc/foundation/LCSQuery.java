// Stand-in for the companion apparel product's query helper: finds an object by its object id (a reference string or version id).
package com.lcs.wc.foundation;

import wt.fc.ReferenceFactory;
import wt.util.WTException;

public class LCSQuery {
	public static Object findObjectById(String oid) throws WTException {
		// A version id ("VR:<class>:<id>") of the stand-in's objects, which are not iterated, names the object itself.
		return new ReferenceFactory().getReference(oid.startsWith("VR:") ? "OR:" + oid.substring(3) : oid).getObject();
	}
}
