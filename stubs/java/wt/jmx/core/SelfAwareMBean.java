// Stand-in for the platform's self-registering standard MBean: its object name is
// "com.ptc:" plus the suffix pairs (wt.type=<simple class name> by default).
package wt.jmx.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class SelfAwareMBean extends StandardMBean {
	private static final Map<ObjectName, SelfAwareMBean> registered = new ConcurrentHashMap<>();
	private volatile ObjectName objectName;
	private volatile Object ownerMBean;

	protected SelfAwareMBean(Class<?> mbeanInterface) throws NotCompliantMBeanException {
		super(mbeanInterface);
	}

	public static SelfAwareMBean getSelfAwareMBean(ObjectName name) {
		return registered.get(name);
	}

	public String[][] getObjectNameSuffix() {
		return new String[][] { { "wt.type", getClass().getSimpleName() } };
	}

	public ObjectName getObjectName() {
		ObjectName n = objectName;
		if (n == null) {
			StringBuilder sb = new StringBuilder("com.ptc:");
			if (parent != null) {
				sb.append(parent.getObjectName().getKeyPropertyListString()).append(',');
			}
			String[][] suffix = getObjectNameSuffix();
			for (int i = 0; i < suffix.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(suffix[i][0]).append('=').append(suffix[i][1]);
			}
			try {
				n = new ObjectName(sb.toString());
			} catch (MalformedObjectNameException e) {
				throw new IllegalArgumentException(e);
			}
			objectName = n;
		}
		return n;
	}

	private volatile SelfAwareMBean parent;
	private volatile boolean started;

	/** Whether the MBean is registered and started (between onStart and onStop). */
	public boolean isStarted() {
		return started;
	}

	public void register() throws java.io.IOException, NotCompliantMBeanException {
		MBeanServer server = MBeanRegistry.getMBeanServer();
		ObjectName name = getObjectName();
		try {
			if (server.isRegistered(name)) {
				server.unregisterMBean(name);
			}
			server.registerMBean(this, name);
		} catch (javax.management.InstanceAlreadyExistsException | javax.management.MBeanRegistrationException
				| javax.management.InstanceNotFoundException e) {
			throw new java.io.IOException("MBean " + name + " could not be registered", e);
		}
		registered.put(name, this);
		started = true;
		onStart();
	}

	/** Registers this MBean beneath another: its name is the parent's name plus its own suffix. */
	public void register(SelfAwareMBean parentMBean) throws NotCompliantMBeanException {
		this.parent = parentMBean;
		this.objectName = null;
		setOwnerMBean(parentMBean);
		try {
			register();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Unregisters this MBean; one that is not registered is left alone. */
	public void deregister() {
		try {
			unregister();
		} catch (Exception e) {
			// not registered
		}
	}

	public void unregister() throws Exception {
		ObjectName name = getObjectName();
		started = false;
		onStop();
		registered.remove(name);
		MBeanServer server = MBeanRegistry.getMBeanServer();
		if (server.isRegistered(name)) {
			server.unregisterMBean(name);
		}
	}

	public void setOwnerMBean(Object owner) {
		ownerMBean = owner;
	}

	public Object getOwnerMBean() {
		return ownerMBean;
	}

	protected void onStart() {
	}

	protected void onStop() {
	}

	protected MBeanInfo createMBeanInfo(MBeanInfo overridenInfo) {
		return overridenInfo;
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		return createMBeanInfo(super.getMBeanInfo());
	}
}
