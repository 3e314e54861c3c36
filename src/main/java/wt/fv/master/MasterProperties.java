package wt.fv.master;

import wt.util.WTProperties;

/**
 * The master site's content download settings, read once from wt.properties (wt.fv.master.*).
 */
public class MasterProperties {

	private static final WTProperties props = load();

	public static final boolean VERBOSE = props.getProperty("wt.fv.master.verbose", false);

	/** Greater than 0 when content not at the preferred site is cached there on download. */
	public static final int ADHOC_CACHING_FLAG = props.getProperty("wt.fv.master.adHocCaching", 0);

	/** Counter limit that keeps generated download URLs unique. */
	public static final int MAX_URL_CNTR = props.getProperty("wt.fv.master.maxUrlCounter", 1000000);

	public static final boolean REPLICA_TO_REPLICA_CACHING = props.getProperty("wt.fv.master.replicaToReplicaCaching", false);

	/** Browsers (comma-separated user agent parts) given a redirect page. */
	public static final String SUPPORTED_BROWSERS = props.getProperty("wt.fv.master.supportedBrowsers") == null
		? "MSIE,Mozilla" : props.getProperty("wt.fv.master.supportedBrowsers");

	private static WTProperties load() {
		try {
			return WTProperties.getLocalProperties();
		}
		catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
