package wt.filter;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;

/** The behaviour of one kind of navigation filter: its modifiers, stored data, copy, check and comparison. */
public interface NavigationFilterDelegate2 {
	String[] getRequiredCollectionModifiers();

	void retrieveFromDB(NavigationFilter2 filter) throws WTException;

	NavigationFilter2 deepCopy(NavigationFilter2 filter, WTContainerRef container) throws WTException;

	Object verifyFilter(NavigationFilter2 filter, NavigationCriteria navCriteria, NavCriteriaContext context) throws WTException;

	boolean isEquivalent(NavigationFilter2 filter1, NavigationFilter2 filter2);
}
