// Stand-in for the platform's data service factory: tells which database product the JDBC URL of the settings points at.
package wt.dataservice;

import wt.pom.DBProperties;

public class DataServiceFactory {
	private static final DataServiceFactory DEFAULT = new DataServiceFactory();

	private final Datastore datastore;

	private DataServiceFactory() {
		String url = DBProperties.JDBC_URL == null ? "" : DBProperties.JDBC_URL.toLowerCase();
		if (url.startsWith("jdbc:oracle:")) {
			datastore = new Oracle();
		}
		else if (url.startsWith("jdbc:sqlserver:")) {
			datastore = new SQLServer();
		}
		else {
			datastore = new PostgreSQL();
		}
	}

	public static DataServiceFactory getDefault() {
		return DEFAULT;
	}

	public Datastore getDatastore() {
		return datastore;
	}
}
