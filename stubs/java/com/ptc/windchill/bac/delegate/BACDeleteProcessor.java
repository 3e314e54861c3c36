// Stand-in for the business administrative change framework's delete processor of one object type: the conflicts deleting the
// objects named by their identity attributes would meet, and the delete itself; types are deleted in priority order.
package com.ptc.windchill.bac.delegate;

import java.util.List;
import java.util.Map;

import wt.conflict.ConflictElement;
import wt.fedInfra.FederationActionRequest;
import wt.util.WTException;

public interface BACDeleteProcessor {
	List<ConflictElement> getConflictElements(FederationActionRequest request, List<Map<String, String>> idInfos) throws WTException;

	void delete(FederationActionRequest request, List<Map<String, String>> idInfos) throws WTException;

	String getObjType();

	String getObjSelector();

	int getDeletePriority();
}
