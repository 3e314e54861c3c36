// Stand-in for the platform's datastore info of a timed JDBC operation: the SQL, its bind
// parameters and the connection's info.
package wt.util;

import java.util.List;

public class TraceTimingDatastoreInfo {
	private final String sqlStatement;
	private final List<Object> bindParameters;
	private final Object connectionInfo;

	public TraceTimingDatastoreInfo(String sqlStatement, List<Object> bindParameters, Object connectionInfo) {
		this.sqlStatement = sqlStatement;
		this.bindParameters = bindParameters;
		this.connectionInfo = connectionInfo;
	}

	public String getSqlStatement() {
		return sqlStatement;
	}

	public List<Object> getBindParameters() {
		return bindParameters;
	}

	public String getBindParameterDisplay() {
		return bindParameters == null || bindParameters.isEmpty() ? null : bindParameters.toString();
	}

	public Object getConnectionInfo() {
		return connectionInfo;
	}
}
