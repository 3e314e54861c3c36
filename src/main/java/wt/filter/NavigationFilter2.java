package wt.filter;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

/** A filter of a navigation criteria, stored with a reference to the criteria it belongs to. */
public interface NavigationFilter2 extends Persistable {
	NavigationCriteria getNavCriteria();

	void setNavCriteria(NavigationCriteria navCriteria) throws WTPropertyVetoException;
}
