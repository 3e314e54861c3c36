// Stand-in for the business administrative change framework's delete tracking delegate: turns a persistence event on deleted
// administrative objects into the delete records to store.
package com.ptc.windchill.bac.delegates;

import java.util.Map;

import com.ptc.windchill.bac.BACDeleteRecord;

import wt.fc.Persistable;
import wt.util.WTException;

public interface BACDeleteTrackingDelegate {
	Map<Persistable, BACDeleteRecord> getDeleteInfo(Object event) throws WTException;
}
