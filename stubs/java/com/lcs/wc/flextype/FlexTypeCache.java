// Stand-in for the companion apparel product's flex type cache: flex types by object id, read once from persistence.
package com.lcs.wc.flextype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lcs.wc.foundation.LCSQuery;

import wt.util.WTException;
import wt.util.WTRuntimeException;

public class FlexTypeCache {
	private static final Map<String, FlexType> TYPES = new ConcurrentHashMap<>();

	public static FlexType getFlexType(String id) {
		FlexType type = TYPES.get(id);
		if (type == null) {
			try {
				type = (FlexType) LCSQuery.findObjectById(id);
			} catch (WTException e) {
				throw new WTRuntimeException(e);
			}
			TYPES.put(id, type);
		}
		return type;
	}
}
