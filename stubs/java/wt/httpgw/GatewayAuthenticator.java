// Stand-in for the platform's gateway authentication: the remote user a request runs as.
package wt.httpgw;

import java.io.Serializable;

public class GatewayAuthenticator implements Serializable {
	private static final long serialVersionUID = 1L;
	private String remoteUser;

	public void setRemoteUser(String remoteUser) {
		this.remoteUser = remoteUser;
	}

	public String getRemoteUser() {
		return remoteUser;
	}
}
