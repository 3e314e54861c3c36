package wt.intersvrcom;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import wt.util.WTException;

/**
 * Management interface of the site monitor: pings the sites' URLs periodically, reports their
 * status, and reads or invokes MBeans of remote sites through their signed JMX proxy URL.
 */
public interface SiteMonitorMBean {
	/** Notification type sent when a site stops responding. */
	String NO_RESPONSE_FROM_SITE_NOTIF_TYPE = "wt.intersvrcom.site.noResponse";
	/** Notification type sent when a site that did not respond responds again. */
	String SITE_RESPONDING_AGAIN_NOTIF_TYPE = "wt.intersvrcom.site.respondingAgain";

	double getConnectTimeoutSeconds();

	void setConnectTimeoutSeconds(double timeoutSeconds);

	double getReadTimeoutSeconds();

	void setReadTimeoutSeconds(double timeoutSeconds);

	int getPingIntervalSeconds();

	void setPingIntervalSeconds(int seconds);

	String getLoggerName();

	String getLoggerLevel();

	void setLoggerLevel(String level);

	/** The last status of the site at this URL (no trailing slash); null if not pinged yet. */
	String getSiteStatus(String siteURL) throws Exception;

	CompositeData getSiteStatusInfo() throws Exception;

	Timestamp getLastResetTime();

	void resetStatistics();

	/** Pings the site at this URL now; the result is a SiteMonitor.SitePingData. */
	java.io.Serializable ping(String siteURLString, Set<String> siteNames) throws WTException;

	AttributeList getAttributesFromRemoteSite(String siteUrlString, boolean simplify, ObjectName objectName, String[] attributeNames)
		throws Exception;

	Map<String, Object> getAttributesFromRemoteSites(boolean simplify, ObjectName objectName, String[] attributeNames) throws Exception;

	AttributeList setAttributesInRemoteSite(String siteUrlString, boolean simplify, ObjectName objectName, AttributeList attributes)
		throws Exception;

	Map<String, Object> setAttributesInRemoteSites(boolean simplify, ObjectName objectName, AttributeList attributes) throws Exception;

	Object invokeInRemoteSite(String siteUrlString, boolean simplify, ObjectName objectName, String operationName, Object[] params,
		String[] signature) throws Exception;

	Map<String, Object> invokeInRemoteSites(boolean simplify, ObjectName objectName, String operationName, Object[] params,
		String[] signature) throws Exception;

	Object invokeInfoOpInRemoteSite(String siteUrlString, boolean simplify, ObjectName objectName, String operationName, Object[] params,
		String[] signature) throws Exception;

	Map<String, Object> invokeInfoOpInRemoteSites(boolean simplify, ObjectName objectName, String operationName, Object[] params,
		String[] signature) throws Exception;
}
