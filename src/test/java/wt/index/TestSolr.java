package wt.index;

import java.net.ServerSocket;

import solrstandin.LocalSolrServer;
import wt.util.WTProperties;

/**
 * Test support: one Solr stand-in for the test JVM on a free loopback port, which is put into the
 * settings (wt.index.solrPort) before the index classes read them.
 */
final class TestSolr {
	private static LocalSolrServer server;

	static synchronized LocalSolrServer get() throws Exception {
		if (server == null) {
			WTProperties props = WTProperties.getLocalProperties();
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			props.setProperty("wt.index.solrPort", Integer.toString(port));
			server = new LocalSolrServer();
			server.start(props.getProperty("wt.index.solrHost"), port);
		}
		return server;
	}
}
