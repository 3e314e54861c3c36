// Stand-in for the platform's management interface of the method servers of a server manager.
package wt.manager.jmx;

import java.util.Map;

import javax.management.ObjectName;

public interface MethodServerMProxyMBean {
	int getMethodServerCount();

	String[] getMethodServerNames();

	/** Per method server of this server manager: the attributes of the MBean (per matching MBean when the name is a pattern). */
	Map<String, Object> getAttributesFromAllLocalMethodServers(ObjectName name, String[] attributeNames);

	/** Per server manager of the cluster: its getAttributesFromAllLocalMethodServers. */
	Map<String, Object> getAttributesFromAllClusterMethodServers(ObjectName name, String[] attributeNames);

	/** Per method server of this server manager: the result of the operation on the MBean. */
	Map<String, Object> invokeInfoOpInAllLocalMethodServers(ObjectName name, String operationName, Object[] params, String[] signature);

	/** The result of the operation on an MBean of the named server manager. */
	Object invokeInfoOpInServerManager(String serverManager, ObjectName name, String operationName, Object[] params, String[] signature)
			throws Exception;
}
