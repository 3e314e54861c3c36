// Stand-in for the business administrative change framework's search attributes of delete records: the creator's user id, distinguished name and e-mail.
package com.ptc.windchill.bac.search;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface SearchableByCreator extends Persistable {
	String getCreator();

	void setCreator(String value) throws WTPropertyVetoException;

	String getCreatorDn();

	void setCreatorDn(String value) throws WTPropertyVetoException;

	String getCreatorEmail();

	void setCreatorEmail(String value) throws WTPropertyVetoException;
}
