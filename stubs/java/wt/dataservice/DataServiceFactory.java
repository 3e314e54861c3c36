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

	/**
	 * The data service of the given type for this datastore: the class named by the setting
	 * wt.dataservice.<type>.<datastore name>; without one the datastore has no such service.
	 */
	public Object get(Class type) throws wt.services.applicationcontext.UnableToCreateServiceException {
		String key = "wt.dataservice." + type.getName() + "." + datastore.getName();
		String impl = wt.pom.DBProperties.getDBProperties().getServerProperty(key, (String) null);
		if (impl == null) {
			throw new wt.services.applicationcontext.UnableToCreateServiceException(
					"No " + type.getName() + " service for the " + datastore.getName() + " datastore (" + key + ")");
		}
		try {
			return Class.forName(impl).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new wt.services.applicationcontext.UnableToCreateServiceException(e, impl);
		}
	}
}
