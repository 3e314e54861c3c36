package wt.ixb.objectset;

import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Removes objects from a generated object set.
 */
public interface ObjectSetFilter extends ObjectSetHandler {
	/**
	 * True when the object is to be left out of the set.
	 */
	boolean isFiltered(Persistable obj) throws WTException;
}
