package wt.ixb.objectset;

import wt.filter.NavigationCriteria;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * Produces the objects of an object set, page by page, in the container it is given.
 */
public interface ObjectSetGenerator extends ObjectSetHandler {
	void setContainerRef(WTContainerRef containerRef) throws WTException;

	void setConfigSpec(ConfigSpec configSpec) throws WTException;

	void setNavigationCriteria(NavigationCriteria navigationCriteria) throws WTException;

	/**
	 * Hands the generated objects to the visitor until the visitor's page is full. True when every
	 * object of the set has been handed over.
	 */
	boolean iteratePerPage(PagedObjectVisitor visitor, int pageSize) throws WTException;
}
