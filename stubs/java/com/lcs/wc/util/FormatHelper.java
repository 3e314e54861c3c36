// Stand-in for the companion apparel product's format helper: an object's id is its reference string ("OR:<class>:<id>"), a version id "VR:<class>:<branch>".
package com.lcs.wc.util;

import wt.enterprise.RevisionControlled;
import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class FormatHelper {
	public static String getObjectId(Persistable object) {
		try {
			return new ReferenceFactory().getReferenceString(object);
		} catch (WTException e) {
			throw new WTRuntimeException(e);
		}
	}

	public static String getVersionId(RevisionControlled object) {
		return "VR:" + object.getClass().getName() + ":" + object.getBranchIdentifier();
	}

	/** The numeric part of an object id: the text after its last colon. */
	public static String getNumericFromOid(String oid) {
		return oid.substring(oid.lastIndexOf(':') + 1);
	}

	public static boolean hasContent(String value) {
		return value != null && value.trim().length() > 0;
	}
}
