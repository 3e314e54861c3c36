// Stand-in for the companion apparel product's format helper: an object's id is its reference string.
package com.lcs.wc.util;

import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.util.WTException;

public class FormatHelper {
	public static String getObjectId(Persistable object) throws WTException {
		return new ReferenceFactory().getReferenceString(object);
	}
}
