package wt.fv.replica;

import java.io.IOException;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTProperties;

/**
 * Settings of the replica side of file vault replication, read once from wt.properties.
 * <ul>
 * <li>wt.fv.replica.verbose: log replica activity (default false)</li>
 * <li>wt.fv.replica.verifyRequests: check the signature of download and store requests from
 * other sites (default true)</li>
 * <li>wt.fv.replica.getInterval: milliseconds to wait before a replica asks its master for the
 * vault configuration (default 60000)</li>
 * </ul>
 */
public final class ReplicaProperties {

	public static final boolean VERBOSE;

	public static final boolean VERIFY_REQUESTS;

	public static final long GETINTERVAL;

	public static final Logger replica_logger = LogR.getLogger("wt.fv.replica");

	static {
		try {
			WTProperties props = WTProperties.getLocalProperties();
			VERBOSE = props.getProperty("wt.fv.replica.verbose", false);
			VERIFY_REQUESTS = props.getProperty("wt.fv.replica.verifyRequests", true);
			GETINTERVAL = props.getProperty("wt.fv.replica.getInterval", 60000L);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private ReplicaProperties() {
	}
}
