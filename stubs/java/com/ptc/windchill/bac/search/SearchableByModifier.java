// Stand-in for the business administrative change framework's search attributes of delete records: the modifier's user id, distinguished name and e-mail.
package com.ptc.windchill.bac.search;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface SearchableByModifier extends Persistable {
	String getModifier();

	void setModifier(String value) throws WTPropertyVetoException;

	String getModifierDn();

	void setModifierDn(String value) throws WTPropertyVetoException;

	String getModifierEmail();

	void setModifierEmail(String value) throws WTPropertyVetoException;
}
