// Stand-in for the business administrative change framework's search attribute of delete records: isEnabled.
package com.ptc.windchill.bac.search;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface SearchableByISEnabled extends Persistable {
	String getIsEnabled();

	void setIsEnabled(String value) throws WTPropertyVetoException;
}
