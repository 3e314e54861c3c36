// Stand-in for the type management product's import/export handler of persisted type ids: the
// persisted type id of a logical type name (here types are the classes the server can load; the
// container does not change the answer).
package com.ptc.core.lwc.ixb.handlers.forattributes;

import wt.inf.container.WTContainerRef;
import wt.type.TypedUtility;
import wt.util.WTException;

public class ExpImpForPersistedTypeAttr {

	public static String getPersistedTypeId(String logicalId, WTContainerRef containerRef) throws WTException {
		return TypedUtility.getPersistedType(logicalId);
	}
}
