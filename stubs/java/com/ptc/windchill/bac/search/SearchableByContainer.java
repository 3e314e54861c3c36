// Stand-in for the business administrative change framework's search attribute of delete records: containerPath.
package com.ptc.windchill.bac.search;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface SearchableByContainer extends Persistable {
	String getContainerPath();

	void setContainerPath(String value) throws WTPropertyVetoException;
}
