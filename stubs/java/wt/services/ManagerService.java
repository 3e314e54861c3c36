// Stand-in for the platform's registry of running services of a method server.
package wt.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import wt.events.KeyedEventListener;
import wt.util.WTException;

public class ManagerService extends ManagerServiceFactory {
	/** Services by their registered interface, in start order. */
	private final Map<Class<?>, Manager> managers = new LinkedHashMap<>();

	synchronized void addManager(Class<?> serviceInterface, Manager manager) {
		managers.put(serviceInterface, manager);
	}

	public synchronized Manager getManager(Class<?> serviceInterface) {
		Manager m = managers.get(serviceInterface);
		if (m == null) {
			for (Manager candidate : managers.values()) {
				if (serviceInterface.isInstance(candidate)) {
					return candidate;
				}
			}
		}
		return m;
	}

	public synchronized List<Manager> getManagers() {
		return new ArrayList<>(managers.values());
	}

	synchronized void clear() {
		managers.clear();
	}

	/** Event listeners by event key (event class name / event type), in registration order. */
	private final Map<String, List<KeyedEventListener>> listeners = new LinkedHashMap<>();
	/** Event branches: event key to {event class name, event type}. */
	private final Map<String, String[]> branches = new LinkedHashMap<>();

	public synchronized void addEventListener(KeyedEventListener listener, String eventKey) {
		listeners.computeIfAbsent(eventKey, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public synchronized void removeEventListener(KeyedEventListener listener, String eventKey) {
		List<KeyedEventListener> l = listeners.get(eventKey);
		if (l != null) {
			l.remove(listener);
		}
	}

	public synchronized void addEventBranch(String eventKey, String eventClassName, String eventType) {
		branches.put(eventKey, new String[] { eventClassName, eventType });
	}

	private synchronized List<KeyedEventListener> listenersOf(String eventKey) {
		List<KeyedEventListener> l = listeners.get(eventKey);
		return l == null ? new ArrayList<>() : new ArrayList<>(l);
	}

	/** Notifies the listeners of the key; a listener's failure comes back as a WTRuntimeException. */
	public void dispatchEvent(Object event, String eventKey) {
		for (KeyedEventListener l : listenersOf(eventKey)) {
			try {
				l.notifyEvent(event);
			} catch (WTException e) {
				throw new wt.util.WTRuntimeException(e);
			}
		}
	}

	/** Tells each listener of the key; an exception from one is its veto and stops the dispatch. */
	public void dispatchVetoableEvent(Object event, String eventKey) throws WTException {
		for (KeyedEventListener l : listenersOf(eventKey)) {
			l.notifyVetoableEvent(event);
		}
	}

	public void dispatchMultiObjectEvent(Object event, String eventKey) throws WTException {
		for (KeyedEventListener l : listenersOf(eventKey)) {
			l.notifyMultiObjectEvent(event);
		}
	}

	public void dispatchVetoableMultiObjectEvent(Object event, String eventKey) throws WTException {
		for (KeyedEventListener l : listenersOf(eventKey)) {
			l.notifyVetoableMultiObjectEvent(event);
		}
	}
}
