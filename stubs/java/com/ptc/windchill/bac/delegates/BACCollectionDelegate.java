// Stand-in for the business administrative change framework's collection delegate: collects the objects of a category, the
// records of its deleted objects and the objects they depend on.
package com.ptc.windchill.bac.delegates;

import com.ptc.windchill.bac.BACCollectionSpec;
import com.ptc.windchill.bac.BACRawCollectionSpec;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

public interface BACCollectionDelegate {
	WTCollection collect(BACCollectionSpec spec) throws WTException;

	WTCollection collectDeleted(BACRawCollectionSpec rawSpec) throws WTException;

	WTCollection getDependents(WTCollection baseObjects) throws WTException;
}
