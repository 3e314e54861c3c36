// Stand-in for the platform's application context: per-JVM values, arguments, time zone and the
// listeners that are told when the application stops.
package wt.util;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WTContext {
	private static final WTContext context = new WTContext();
	private static volatile boolean useHaltOnExit;
	private static volatile boolean vetoGlobalContextDestruction;
	private static volatile boolean lenientLookup = true;
	private static volatile TimeZone defaultTimeZone = TimeZone.getDefault();

	private final Map<Object, Object> values = new ConcurrentHashMap<>();
	private final CopyOnWriteArrayList<AppletListener> listeners = new CopyOnWriteArrayList<>();
	private volatile String[] args = new String[0];
	private volatile TimeZone timeZone = TimeZone.getDefault();
	private volatile boolean stopped;
	private final java.beans.PropertyChangeSupport propertyChanges = new java.beans.PropertyChangeSupport(this);

	public static void init(String[] args) {
		init(args, false);
	}

	public static void init(String[] args, boolean server) {
		context.args = args != null ? args.clone() : new String[0];
	}

	public static WTContext getContext() {
		return context;
	}

	public java.util.Locale getLocale() {
		return java.util.Locale.getDefault();
	}

	/** A resource under wt.codebase.location, else on the class path; null if neither has it. */
	public java.io.InputStream getResourceAsStream(String name) throws java.io.IOException {
		java.io.File file = new java.io.File(System.getProperty("wt.codebase.location", "codebase"), name);
		if (file.isFile()) {
			return new java.io.FileInputStream(file);
		}
		return WTContext.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
	}

	public String[] getArgs() {
		return args.clone();
	}

	public Object get(Object key) {
		return values.get(key);
	}

	public Object put(Object key, Object value) {
		Object old = value == null ? values.remove(key) : values.put(key, value);
		if (key instanceof String) {
			propertyChanges.firePropertyChange((String) key, null, value);
		}
		return old;
	}

	/** Told of every value put under a String key. */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
		propertyChanges.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
		propertyChanges.removePropertyChangeListener(listener);
	}

	public Object remove(Object key) {
		return values.remove(key);
	}

	public void addAppletListener(AppletListener listener) {
		listeners.add(listener);
	}

	public void removeAppletListener(AppletListener listener) {
		listeners.remove(listener);
	}

	public ThreadGroup getThreadGroup() {
		return Thread.currentThread().getThreadGroup();
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public static void setDefaultTimeZone(TimeZone tz) {
		defaultTimeZone = tz;
	}

	public static TimeZone getDefaultTimeZone() {
		return defaultTimeZone;
	}

	public static void setLenientLookup(boolean lenient) {
		lenientLookup = lenient;
	}

	public static boolean isLenientLookup() {
		return lenientLookup;
	}

	public static void setVetoGlobalContextDestruction(boolean veto) {
		vetoGlobalContextDestruction = veto;
	}

	public static void useHaltOnExit() {
		useHaltOnExit = true;
	}

	public static boolean isUseHaltOnExit() {
		return useHaltOnExit;
	}

	/** Tells every listener to stop (each at most once), then destroys it. */
	public static void globalStop() {
		synchronized (context) {
			if (context.stopped) {
				return;
			}
			context.stopped = true;
		}
		for (AppletListener l : context.listeners) {
			l.stop();
		}
		for (AppletListener l : context.listeners) {
			l.destroy();
		}
	}

	public static void globalHalt() {
		useHaltOnExit();
		globalStop();
		exit(1);
	}

	public static void exit(int status) {
		if (useHaltOnExit) {
			Runtime.getRuntime().halt(status);
		}
		System.exit(status);
	}
}
