package wt.ixb.handlers.netmarkets;

import java.io.IOException;

import wt.util.WTProperties;

/**
 * Settings of the project (netmarkets) import/export handlers. VERBOSE (wt.ixb.netmarkets.verbose)
 * makes them print what they do.
 */
public class NMImportProperties {

	public static final boolean VERBOSE;

	static {
		boolean verbose = false;
		try {
			verbose = WTProperties.getLocalProperties().getProperty("wt.ixb.netmarkets.verbose", false);
		} catch (IOException e) {
		}
		VERBOSE = verbose;
	}
}
