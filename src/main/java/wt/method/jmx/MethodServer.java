/*
 * JMX MBean that reports method server status by reading static counters and settings from
 * MethodServerImpl and MethodContext, keeping no metric state of its own. Its one stateful duty is
 * the readiness notification: onStart either sends it at once or parks a listener with
 * MethodServerImpl until the server becomes ready, and onStop removes that listener. Listener
 * registration and delivery are handed to a private NotificationBroadcasterSupport.
 */
package wt.method.jmx;

import java.util.Date;
import java.util.ResourceBundle;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;
import wt.method.MethodContext;
import wt.method.MethodServerImpl;

/**
 * JMX MBean wrapper for the MethodServer.
 *
 */
public final class MethodServer extends SelfAwareMBean implements MethodServerMBean, NotificationEmitter {

	// property name to get service name of the wrapped MethodServer;
	// default is "MethodServer"
	private static final String PROP_SERVICE_NAME = "wt.method.serviceName";

	// default service name
	private static final String DEFAULT_SERVICE_NAME = "MethodServer";

	// {property name, property value} - to make complete object name for this wrapper
	public final static String[][] OBJECT_NAME_POSTFIX = { { "wt.type", DEFAULT_SERVICE_NAME } };

	// Resource initialization
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(jmxResource.class.getName());

	/**
	 * Turns the checked NotCompliantMBeanException into an unchecked IllegalArgumentException that
	 * keeps it as the cause, so callers need no throws clause.
	 */
	public static MethodServer newMethodServer() {
		try {
			return new MethodServer();
		} catch (NotCompliantMBeanException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The constructor body is only this super call, so any NotCompliantMBeanException comes from
	 * the superclass checking this class against MethodServerMBean.
	 */
	public MethodServer() throws NotCompliantMBeanException {
		super(MethodServerMBean.class);
	}

	/**
	 * Supplies the pair wt.type=MethodServer. It always uses the default name, even when the
	 * wt.method.serviceName property gives another service name.
	 */
	public String[][] getObjectNameSuffix() {
		return OBJECT_NAME_POSTFIX;
	}

	/**
	 * super.onStart() runs first. The listener is kept in readyNotifier so that onStop can remove
	 * that same object later.
	 */
	@Override
	protected void onStart() {
		// do not send notification immediately if not ready
		super.onStart();
		if (isReady()) {
			sendNotification();
		} else {
			readyNotifier = this::sendNotification;
			MethodServerImpl.addReadyListener(readyNotifier);
			// notification will be sent when the listener will be invoked
		}
	}

	@Override
	protected void onStop() {
		// The null check covers a start that notified at once and so registered nothing. Nulling
		// the field stops a second onStop from removing the listener again.
		if (readyNotifier != null) {
			MethodServerImpl.removeReadyListener(readyNotifier);
			readyNotifier = null;
		}
		super.onStop();
	}

	@Override
	public String getServiceName() {
		return getStaticServiceName();
	}

	public static String getStaticServiceName() {
		// The property lookup runs on every call, so a changed property shows up without
		// restarting the MBean.
		return MBeanUtilities.getProperties().getProperty(PROP_SERVICE_NAME, DEFAULT_SERVICE_NAME);
	}

	@Override
	public String getDisplayName() {
		return getStaticDisplayName();
	}

	public static String getStaticDisplayName() {
		// append JVM id, if needed
		String name = MethodServer.getStaticServiceName();
		// Example: service name "MethodServer" and JVM id 2 give "MethodServer.2", while a
		// negative id leaves "MethodServer" unchanged. This assumes getJmxConnectInfo returns a
		// JmxConnectInfo, or the cast throws ClassCastException.
		int jvmId = ((JmxConnectInfo)MethodServerImpl.getJmxConnectInfo()).getLocalJvmId();
		if (jvmId >= 0) {
			StringBuilder sb = new StringBuilder(name);
			sb.append('.');
			sb.append(jvmId);
			name = sb.toString();
		}
		return name;
	}

	@Override
	public Date getStartDate() {
		return MethodServerImpl.getStartDate();
	}

	@Override
	public int getTotalInvokeCalls() {
		return MethodServerImpl.getTotalInvokeCalls();
	}

	@Override
	public String getJmxServiceURL() {
		return ((JmxConnectInfo)MethodServerImpl.getJmxConnectInfo()).getRemoteJmxUrl();
	}

	@Override
	public int getLocalJvmId() {
		return ((JmxConnectInfo)MethodServerImpl.getJmxConnectInfo()).getLocalJvmId();
	}

	@Override
	public int getActiveContexts() {
		// These three context counts are read live from MethodContext on each attribute read.
		return MethodContext.getActiveCount();
	}

	@Override
	public int getTotalContexts() {
		return MethodContext.getTotalCount();
	}

	@Override
	public int getDatabaseConnections() {
		return MethodContext.getTotalConnections();
	}

	@Override
	public boolean isReady() {
		return MethodServerImpl.isReady();
	}

	/* NotificationEmitter implementation */

	@Override
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalArgumentException {
		// Listeners registered through these three methods are the ones sendNotification reaches,
		// because it sends through the same broadcaster.
		notificationEmitter.addNotificationListener(listener, filter, handback);
	}

	@Override
	public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws ListenerNotFoundException {
		notificationEmitter.removeNotificationListener(listener, filter, handback);
	}

	@Override
	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		notificationEmitter.removeNotificationListener(listener);
	}

	@Override
	public MBeanNotificationInfo[] getNotificationInfo() {
		return notificationInfos;
	}

	/**
	 * Declares one notification type, METHOD_SERVER_READY_NOTIF_TYPE, carried as a plain
	 * Notification. Its description is the resource text under key "25".
	 */
	private static final MBeanNotificationInfo[] notificationInfos = new MBeanNotificationInfo[] {
		new MBeanNotificationInfo(
				new String[] { METHOD_SERVER_READY_NOTIF_TYPE },
				Notification.class.getName(), RESOURCE.getString("25")
		)
	};

	private final NotificationBroadcasterSupport notificationEmitter = new NotificationBroadcasterSupport();

	/* Readiness notifications */

	private Runnable readyNotifier;

	/**
	 * Puts the display name into the resource text under key "26" and also sets it as user data,
	 * so listeners can read it without parsing the message. The source is this MBean's object
	 * name, and the sequence number comes from MBeanUtilities.
	 */
	private void sendNotification() {
		String display = getDisplayName();
		String text = MBeanUtilities.formatMessage(RESOURCE.getString("26"), new Object[] { display });
		Notification notification = new Notification(METHOD_SERVER_READY_NOTIF_TYPE, getObjectName(),
				MBeanUtilities.getNotificationSequenceNumber(), text);
		notification.setUserData(display);
		notificationEmitter.sendNotification(notification);
	}
}
