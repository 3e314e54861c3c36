// Stand-in for the platform's serializable stand-in for a service on the client side: names the
// service's remote interface; on the server it resolves to the running service.
package wt.method;

import java.io.Serializable;

import wt.services.ServiceFactory;

public class RemoteAccessProxy implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String remoteInterfaceName;

	public RemoteAccessProxy(String remoteInterfaceName) {
		this.remoteInterfaceName = remoteInterfaceName;
	}

	public String getRemoteInterfaceName() {
		return remoteInterfaceName;
	}

	public Object getInvocationTarget() throws ClassNotFoundException {
		return ServiceFactory.getLocalService(Class.forName(remoteInterfaceName));
	}
}
