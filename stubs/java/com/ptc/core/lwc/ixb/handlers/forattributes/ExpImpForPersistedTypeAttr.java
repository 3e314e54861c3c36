// Stand-in for the type management product's import/export handler of persisted type ids: the
// persisted type id of a logical type name (here types are the classes the server can load; the
// container does not change the answer).
package com.ptc.core.lwc.ixb.handlers.forattributes;

import wt.inf.container.WTContainerRef;
import wt.type.TypedUtility;
import wt.util.WTException;

public class ExpImpForPersistedTypeAttr extends wt.ixb.publicforhandlers.AttributeExporterImporterTemplate {

	public static String getPersistedTypeId(String logicalId, WTContainerRef containerRef) throws WTException {
		return TypedUtility.getPersistedType(logicalId);
	}

	/** Writes the wrapped object's persisted type under the wrapper's logical id tag. */
	@Override
	public void exportAttribute(Object object, wt.facade.ixb.IxbElement element, wt.ixb.publicforapps.Exporter exporter) throws WTException {
		ExpImpPersistedTypeWrapper wrapper = (ExpImpPersistedTypeWrapper) object;
		String type = wrapper.getPersistedType();
		if (type != null) {
			element.addValue(wrapper.getLogicalIdTag(), type);
		}
	}
}
