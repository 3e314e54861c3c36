// Stand-in for the platform's privileged connection data service of a datastore (tuning, SQL
// tracing at the database); a datastore without it has no privileged connections.
package wt.fc.jmx;

import javax.management.openmbean.CompositeDataSupport;

import wt.pom.WTConnection;

public interface DBConnectionData {
	void setConnectionInfoMBeanImpl(ConnectionInfoMBeanImpl mbean);

	void register(ConnectionInfoMBeanImpl mbean);

	void deregister();

	void connectionObtained(WTConnection conn);

	void connectionFreed();

	boolean checkCredentials(String userName, String password) throws Exception;

	void enableSQLTracingForClientId(String clientId) throws Exception;

	void disableSQLTracingForClientId() throws Exception;

	void enableSQLTracing() throws Exception;

	void disableSQLTracing() throws Exception;

	void setContextLoggerOutputAttributes(String levels);

	void enableExtendedLoggingForClientId(String clientId) throws Exception;

	void disableExtendedLoggingForClientId() throws Exception;

	void emailTunerReport(String toAddr, String fromAddr, String subject, String localePreference) throws Exception;

	void emailTunerReportXSLT(String toAddr, String fromAddr, String xsltFileName, String subject, String localePreference) throws Exception;

	CompositeDataSupport fetchTunerReport(String clientId, String type, String localePreference) throws Exception;
}
