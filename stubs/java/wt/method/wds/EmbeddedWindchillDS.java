// Stand-in for the platform's embedded directory server (wt.method.embedWindchillDS): an UnboundID
// in-memory LDAP server on the loopback port wt.method.wds.port (default 10389) with the base DN
// wt.method.wds.baseDN (default o=wt), loaded from the LDIF files in <codebase>/ldap.
package wt.method.wds;

import java.io.File;
import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import wt.util.WTProperties;

public class EmbeddedWindchillDS {
	private final InMemoryDirectoryServer server;

	public EmbeddedWindchillDS() {
		try {
			WTProperties p = WTProperties.getLocalProperties();
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(p.getProperty("wt.method.wds.baseDN", "o=wt"));
			config.setSchema(null);
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
					Integer.parseInt(p.getProperty("wt.method.wds.port", "10389")), null));
			server = new InMemoryDirectoryServer(config);
			File[] ldifs = new File(WTProperties.getCodebaseDir(), "ldap").listFiles((d, n) -> n.endsWith(".ldif"));
			if (ldifs != null) {
				java.util.Arrays.sort(ldifs);
				for (File ldif : ldifs) {
					server.importFromLDIF(false, ldif);
				}
			}
			server.startListening();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start the embedded directory server", e);
		}
	}

	public void shutdown() {
		server.shutDown(true);
	}
}
