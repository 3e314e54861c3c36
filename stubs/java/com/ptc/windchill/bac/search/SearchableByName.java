// Stand-in for the business administrative change framework's search attribute of delete records: name.
package com.ptc.windchill.bac.search;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface SearchableByName extends Persistable {
	String getName();

	void setName(String value) throws WTPropertyVetoException;
}
