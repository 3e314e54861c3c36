// Stand-in for the platform's datastore settings: the connection to the datastore, the pool
// bounds and the query/paging settings, read from wt.properties (WTProperties).
package wt.pom;

import java.io.File;
import java.io.IOException;
import wt.util.WTProperties;

public class DBProperties {
	private static final DBProperties INSTANCE = new DBProperties();

	private final WTProperties properties;

	public static final String JDBC_URL;
	public static final String DB_USER;
	public static final String DB_PASSWORD;
	public static final String DB_SCHEMA_USER;
	public static final int MAX_DB_CONNECTIONS;
	public static final int MIN_DB_CONNECTIONS;
	public static final int DB_CONNECTION_HARD_LIMIT;
	public static final int QUERY_LIMIT;
	public static final int PAGING_FETCH_LIMIT;
	public static final int PAGING_FETCH_SLEEP_INTERVAL;
	public static final int PAGING_SESSION_TIMEOUT;
	public static final int LOB_CHUNK_SIZE;
	public static final boolean BATCH_SPEC_USE_COLUMN_LIST;
	public static final int BATCH_SPEC_TABLE_EXPRESSION_THRESHOLD;
	public static final boolean BATCH_SPEC_USE_TABLE_TYPE;
	public static final boolean IN_CLAUSE_USE_BIND_OPTIMIZATION;

	static {
		DBProperties p = INSTANCE;
		String host = p.getServerProperty("wt.pom.jdbc.host", "127.0.0.1");
		String port = p.getServerProperty("wt.pom.jdbc.port", "5432");
		String service = p.getServerProperty("wt.pom.jdbc.service", "test");
		// a failed statement inside a transaction is rolled back alone (savepoint), as on the platform's databases
		JDBC_URL = p.getServerProperty("wt.pom.jdbc.url", "jdbc:postgresql://" + host + ":" + port + "/" + service + "?autosave=always");
		DB_USER = p.getServerProperty("wt.pom.dbUser", "postgres");
		DB_PASSWORD = p.getServerProperty("wt.pom.dbPassword", "");
		DB_SCHEMA_USER = p.getServerProperty("wt.pom.dbSchemaUser", DB_USER);
		MAX_DB_CONNECTIONS = p.getServerProperty("wt.pom.maxDbConnections", 15);
		MIN_DB_CONNECTIONS = p.getServerProperty("wt.pom.minDbConnections", 5);
		DB_CONNECTION_HARD_LIMIT = p.getServerProperty("wt.pom.dbConnectionHardLimit", 5);
		QUERY_LIMIT = p.getServerProperty("wt.pom.queryLimit", 0);
		PAGING_FETCH_LIMIT = p.getServerProperty("wt.pom.paging.fetchLimit", 20);
		PAGING_FETCH_SLEEP_INTERVAL = p.getServerProperty("wt.pom.paging.fetchSleepInterval", 250);
		PAGING_SESSION_TIMEOUT = p.getServerProperty("wt.pom.paging.sessionTimeout", 3600);
		LOB_CHUNK_SIZE = p.getServerProperty("wt.pom.lobChunkSize", 32768);
		BATCH_SPEC_USE_COLUMN_LIST = Boolean.parseBoolean(p.getServerProperty("wt.pom.batchSpec.useColumnList", "false"));
		BATCH_SPEC_TABLE_EXPRESSION_THRESHOLD = p.getServerProperty("wt.pom.batchSpec.tableExpressionThreshold", 1000);
		BATCH_SPEC_USE_TABLE_TYPE = Boolean.parseBoolean(p.getServerProperty("wt.pom.batchSpec.useTableType", "false"));
		IN_CLAUSE_USE_BIND_OPTIMIZATION = Boolean.parseBoolean(p.getServerProperty("wt.pom.inClauseUseBindOptimization", "false"));
	}

	private DBProperties() {
		try {
			properties = WTProperties.getLocalProperties();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The codebase folder (wt.codebase.location). */
	public static File codebase() {
		return WTProperties.getCodebaseDir();
	}

	public static DBProperties getDBProperties() {
		return INSTANCE;
	}

	public String getServerProperty(String name, String defaultValue) {
		String v = properties.getProperty(name);
		return v == null ? defaultValue : v.trim();
	}

	public int getServerProperty(String name, int defaultValue) {
		String v = getServerProperty(name, (String) null);
		try {
			return v == null || v.isEmpty() ? defaultValue : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
