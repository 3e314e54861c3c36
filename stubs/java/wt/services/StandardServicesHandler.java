// Stand-in for the platform's services handler (wt.method.services.handler): starts the services
// registered in wt.codebase.location/service.properties, lines
// wt.services.service.<N>=<ServiceInterface>/<StandardImpl>, in the order of N: for each the
// impl's static newStandardXxx() (which initializes it), then performStartupProcess(); then the
// ALL_SERVICES_STARTED event goes to the listeners of the service registry. Stops the services in
// reverse order.
package wt.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.method.ServicesHandlerIfc;
import wt.util.WTProperties;

public class StandardServicesHandler implements ServicesHandlerIfc {
	private static final Logger logger = LogR.getLogger("wt.services");
	private static final String PREFIX = "wt.services.service.";
	private final List<StandardManager> started = new ArrayList<>();

	/** The registrations in number order: {interface, impl} pairs. */
	static List<String[]> readRegistrations(File file) throws IOException {
		Properties p = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			}
		}
		Map<Long, String[]> byNumber = new TreeMap<>();
		for (String name : p.stringPropertyNames()) {
			if (!name.startsWith(PREFIX)) {
				continue;
			}
			String value = p.getProperty(name).trim();
			int slash = value.indexOf('/');
			if (slash <= 0) {
				throw new IOException("Bad service registration " + name + "=" + value);
			}
			byNumber.put(Long.parseLong(name.substring(PREFIX.length()).trim()),
					new String[] { value.substring(0, slash).trim(), value.substring(slash + 1).trim() });
		}
		return new ArrayList<>(byNumber.values());
	}

	@Override
	public void start() throws Exception {
		File file = new File(WTProperties.getLocalProperties().getProperty("wt.codebase.location", "."), "service.properties");
		ManagerService registry = ManagerServiceFactory.getDefault();
		for (String[] reg : readRegistrations(file)) {
			Class<?> serviceInterface = Class.forName(reg[0]);
			Class<?> impl = Class.forName(reg[1]);
			logger.info("Starting " + reg[1]);
			StandardManager service = newInstance(impl);
			registry.addManager(serviceInterface, service);
			service.startup();
			started.add(service);
		}
		logger.info("All services started: " + started.size());
		String type = StandardManagerServiceEvent.ALL_SERVICES_STARTED;
		registry.dispatchVetoableEvent(new StandardManagerServiceEvent(registry, type),
				StandardManagerServiceEvent.generateEventKey(type));
	}

	private static StandardManager newInstance(Class<?> impl) throws Exception {
		Method factory = impl.getMethod("new" + impl.getSimpleName());
		if (!Modifier.isStatic(factory.getModifiers())) {
			throw new NoSuchMethodException(impl.getName() + ".new" + impl.getSimpleName() + " is not static");
		}
		try {
			return (StandardManager) factory.invoke(null);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw t instanceof Exception ? (Exception) t : new ManagerException(t, impl.getName());
		}
	}

	@Override
	public void stop() throws Exception {
		List<StandardManager> reverse = new ArrayList<>(started);
		Collections.reverse(reverse);
		for (StandardManager m : reverse) {
			try {
				m.shutdown();
			} catch (ManagerException e) {
				logger.error("Failed to stop " + m.getClass().getName(), e);
			}
		}
		started.clear();
		ManagerServiceFactory.getDefault().clear();
	}
}
