// Stand-in for the maker's JMX client over HTTP (service:jmx:ptchttp://host:port/<proxy path>): each call of the
// MBean server connection is POSTed serialized (method, parameter types, arguments) to the proxy URL, whose
// answer is the call's result or its exception. Found by JMXConnectorFactory through the system property
// jmx.remote.protocol.provider.pkgs=com.ptc.jmx.client (set by a server JVM's JMX hook).
package com.ptc.jmx.client.ptchttp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public class ClientProvider implements JMXConnectorProvider {
	@Override
	public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException {
		URL url = new URL("http://" + serviceURL.getHost() + ":" + serviceURL.getPort() + serviceURL.getURLPath());
		return new JMXConnector() {
			@Override
			public void connect() {
			}

			@Override
			public void connect(Map<String, ?> env) {
			}

			@Override
			public MBeanServerConnection getMBeanServerConnection() {
				return (MBeanServerConnection) Proxy.newProxyInstance(ClientProvider.class.getClassLoader(),
						new Class[] { MBeanServerConnection.class }, (proxy, method, args) -> call(url, method.getName(), method.getParameterTypes(), args));
			}

			@Override
			public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) {
				return getMBeanServerConnection();
			}

			@Override
			public void close() {
			}

			@Override
			public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
			}

			@Override
			public void removeConnectionNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
			}

			@Override
			public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback)
					throws ListenerNotFoundException {
			}

			@Override
			public String getConnectionId() {
				return url.toString();
			}
		};
	}

	private static Object call(URL url, String method, Class<?>[] types, Object[] args) throws Throwable {
		String[] typeNames = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			typeNames[i] = types[i].getName();
		}
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
			out.writeObject(new Object[] { method, typeNames, args });
		}
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("JMX proxy " + url.getPath() + " answered " + c.getResponseCode() + " " + c.getResponseMessage());
		}
		try (ObjectInputStream in = new ObjectInputStream(c.getInputStream())) {
			Object[] answer = (Object[]) in.readObject();
			if (Boolean.TRUE.equals(answer[0])) {
				return answer[1];
			}
			Throwable t = (Throwable) answer[1];
			throw t instanceof InvocationTargetException ? ((InvocationTargetException) t).getTargetException() : t;
		}
	}
}
