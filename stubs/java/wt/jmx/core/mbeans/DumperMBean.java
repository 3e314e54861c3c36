// Stand-in for the platform's management interface of the dump helper: attributes of several
// MBeans (names may be patterns) read in one call.
package wt.jmx.core.mbeans;

import java.util.Map;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

public interface DumperMBean {
	/** Per requested name: the matching MBeans and the requested attributes of each. */
	Map<ObjectName, AttributeList>[] getAttributes(ObjectName[] names, QueryExp[] queries, String[][] attributeNames) throws Exception;
}
