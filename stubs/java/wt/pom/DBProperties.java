// Stand-in for the platform's database settings: the connection pool bounds from
// wt.pom.maxDbConnections / wt.pom.minDbConnections.
package wt.pom;

import wt.util.WTProperties;

public class DBProperties {
	public static final int MAX_DB_CONNECTIONS;
	public static final int MIN_DB_CONNECTIONS;
	static {
		int max = 15;
		int min = 5;
		try {
			WTProperties p = WTProperties.getLocalProperties();
			max = p.getProperty("wt.pom.maxDbConnections", max);
			min = p.getProperty("wt.pom.minDbConnections", min);
		} catch (Exception e) {
			// defaults
		}
		MAX_DB_CONNECTIONS = max;
		MIN_DB_CONNECTIONS = min;
	}
}
