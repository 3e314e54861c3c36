// Stand-in for the platform's method context: the per-call state of a server method, registered
// for the thread that runs it, with the JVM-wide counts of contexts.
package wt.method;

import java.io.ObjectOutput;
import java.rmi.server.RemoteServer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MethodContext extends Hashtable<Object, Object> {
	private static final long serialVersionUID = 1L;
	private static final Map<Thread, MethodContext> contexts = new ConcurrentHashMap<>();
	private static final AtomicInteger totalCount = new AtomicInteger();
	private static final AtomicInteger totalConnections = new AtomicInteger();
	private static final java.util.concurrent.atomic.AtomicLong completedNanos = new java.util.concurrent.atomic.AtomicLong();
	public static volatile MethodContextMonitor monitor;

	private final MethodContextId id;
	volatile transient Thread thread;
	private final String clientHost;
	private volatile String userName;
	private volatile String accessLogDetail;
	private transient volatile ObjectOutput resultOutputStream;
	private int accessControlBypass;
	private transient wt.session.SessionContext previousSession;
	private transient Object ieContext;
	private transient volatile Object authentication;

	public final MBean mbean;
	public final MethodArgs args;
	public volatile boolean redirecting;
	public Object result;
	public Throwable server_exception;
	public long execution_start_nanos;
	public boolean execution_start_nanos_set;
	public long marshaling_start_nanos;
	public boolean marshaling_start_nanos_set;
	public long done_nanos;

	/** A context for work done in the server itself (not for a client call). */
	public MethodContext(String userName, Object unused) {
		this(null, userName, false);
	}

	/** A context for a request of the integration engine. */
	public MethodContext(com.infoengine.util.IeContext ieContext) {
		this(null, null, false);
		this.ieContext = ieContext;
	}

	/**
	 * The context of a client call: the call gets a fresh session; a user named by a client on a
	 * trusted host (wt.method.trustedHosts) is the call's authenticated principal.
	 */
	MethodContext(MethodArgs args) {
		this(args, args.userName, true);
		previousSession = wt.session.SessionContext.newContext();
		if (userName != null && clientHost != null && wt.verification.CallContext.isTrustedHost(clientHost)) {
			try {
				wt.session.SessionHelper.manager.setAuthenticatedPrincipal(userName);
			} catch (Exception e) {
				// unknown user: the call runs without an authenticated principal
			}
		}
	}

	private MethodContext(MethodArgs args, String userName, boolean rmiCall) {
		this.args = args;
		this.id = args != null && args.methodContextId != null ? args.methodContextId : new MethodContextId();
		this.userName = userName;
		this.thread = Thread.currentThread();
		this.mbean = new MBean(this, rmiCall);
		String host;
		try {
			host = RemoteServer.getClientHost();
		} catch (Exception e) {
			host = null;
		}
		this.clientHost = host;
		totalCount.incrementAndGet();
		contexts.put(thread, this);
	}

	public static MethodContext getContext() {
		return contexts.get(Thread.currentThread());
	}

	public static MethodContext getContext(Thread thread) {
		return contexts.get(thread);
	}

	public static MethodContext getContext(MethodContextId id) {
		for (MethodContext c : contexts.values()) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public static MethodContext[] getContexts() {
		return new ArrayList<>(contexts.values()).toArray(new MethodContext[0]);
	}

	public static int getActiveCount() {
		return contexts.size();
	}

	public static int getTotalCount() {
		return totalCount.get();
	}

	/** The time the contexts that have ended were active, in total. */
	public static long getCompletedContextNanos() {
		return completedNanos.get();
	}

	public static int getTotalConnections() {
		return totalConnections.get();
	}

	/** Called by the persistence layer when a context takes (+1) or gives back (-1) a connection. */
	public static void connectionCountChanged(int delta) {
		totalConnections.addAndGet(delta);
	}

	public static void unregisterDeadContexts() {
		contexts.keySet().removeIf(t -> !t.isAlive());
	}

	public MethodContextId getId() {
		return id;
	}

	public Thread getThread() {
		return thread;
	}

	public String getClientHost() {
		return clientHost;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** Moves this context to another thread (which then finds it with getContext()). */
	public synchronized void setThread(Thread newThread) {
		contexts.remove(thread, this);
		thread = newThread;
		contexts.put(newThread, this);
	}

	public Object getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Object authentication) {
		this.authentication = authentication;
	}

	public String getAccessLogDetail() {
		return accessLogDetail;
	}

	public void setAccessLogDetail(String detail) {
		accessLogDetail = detail;
	}

	public ObjectOutput getResultOutputStream() {
		return resultOutputStream;
	}

	public void setResultOutputStream(ObjectOutput out) {
		resultOutputStream = out;
	}

	/**
	 * Sends feedback to the client of this call while the method runs; without a client (a call
	 * within the server) the feedback runs here. True once the feedback is sent (or run).
	 */
	public boolean sendFeedback(MethodFeedback feedback) {
		ObjectOutput out = resultOutputStream;
		if (out == null) {
			feedback.execute();
			return true;
		}
		try {
			synchronized (out) {
				out.writeObject(feedback);
				out.flush();
			}
			return true;
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public boolean isAccessControlBypassed() {
		return accessControlBypass > 0;
	}

	public void unregister() {
		unregister(null);
	}

	public void unregister(Throwable reason) {
		done_nanos = System.nanoTime();
		freeConnection();
		boolean removed = contexts.remove(thread, this);
		if (removed) {
			completedNanos.addAndGet(mbean.getElapsedTotalNanos());
		}
		if (removed && thread == Thread.currentThread()) {
			MethodLocalContext.reset();
			if (mbean.isRMICall()) {
				wt.session.SessionContext.setContext(previousSession);
			}
		}
	}

	private transient wt.pom.WTConnection connection;
	private transient boolean freeing;

	/**
	 * The JDBC connection of this context: taken from the pool on first use and held until freed
	 * (while it is being given back, the connection being given back).
	 */
	public synchronized Object getConnection() throws wt.util.WTException {
		if (freeing) {
			return connection;
		}
		if (connection == null || connection.isReleased()) {
			connection = wt.pom.WTConnectionPool.obtain();
			connectionCountChanged(1);
			mbean.currentJDBCDatabaseSessionId = connection.getInfo().getCurrentSessionId();
		}
		try {
			wt.pom.Transaction.enlist(connection);
		} catch (java.sql.SQLException e) {
			throw new wt.util.WTException(e);
		}
		return connection;
	}

	/** Gives the current context's connection back to the pool when no transaction is using it. */
	public static void releaseInactiveConnectionStatic() {
		MethodContext c = getContext();
		if (c != null && !wt.pom.Transaction.isActiveTransaction()) {
			c.freeConnection();
		}
	}

	/** The effective principal of the session of this context's thread (call it on that thread). */
	public Object getEffectivePrincipal() {
		return wt.session.SessionContext.getEffectivePrincipal();
	}

	public void setEffectivePrincipal(Object principal) {
		wt.session.SessionContext.setEffectivePrincipal((wt.org.WTPrincipal) principal);
	}

	/** The session of this context's thread (call it on that thread). */
	public Object getSessionContext() {
		return wt.session.SessionContext.getContext();
	}

	/** Makes the session current on this context's thread (call it on that thread). */
	public void setSessionContext(Object sessionContext) {
		wt.session.SessionContext.setContext((wt.session.SessionContext) sessionContext);
	}

	/** Gives the held connection back to the pool. */
	public synchronized void freeConnection() {
		if (connection != null) {
			if (!connection.isReleased()) {
				freeing = true;
				try {
					connection.release();
				} finally {
					freeing = false;
				}
			}
			connection = null;
			connectionCountChanged(-1);
			mbean.currentJDBCDatabaseSessionId = null;
		}
	}

	@Override
	public synchronized boolean equals(Object o) {
		return this == o;
	}

	@Override
	public synchronized int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public synchronized String toString() {
		return "MethodContext[" + id + "]";
	}

	/** Per-call statistics; registered as a MethodContextMBean when a context set is captured. */
	public static final class MBean implements MethodContextMBean {
		private static final java.lang.management.ThreadMXBean threads = java.lang.management.ManagementFactory.getThreadMXBean();
		private final MethodContext context;
		private final boolean rmiCall;
		private final long startNanos = System.nanoTime();
		private final long startCpuNanos;
		private long jdbcCalls;
		private long jdbcNanos;
		private long jndiCalls;
		private long jndiNanos;
		volatile Object currentJDBCDatabaseSessionId;

		MBean(MethodContext context, boolean rmiCall) {
			this.context = context;
			this.rmiCall = rmiCall;
			this.startCpuNanos = cpuNanos();
		}

		private long cpuNanos() {
			long t = threads.isThreadCpuTimeSupported() ? threads.getThreadCpuTime(context.thread.getId()) : -1L;
			return Math.max(t, 0L);
		}

		public String getId() {
			return context.id.toString();
		}

		public String getUserName() {
			return context.getUserName();
		}

		public String getClientHost() {
			return context.getClientHost();
		}

		public String getTargetClass() {
			return context.args != null ? context.args.targetClass : null;
		}

		public String getTargetMethod() {
			return context.args != null ? context.args.targetMethod : null;
		}

		public String getSynopsis() {
			if (context.args != null) {
				return context.args.targetClass + "." + context.args.targetMethod;
			}
			return String.valueOf(context.getAccessLogDetail());
		}

		public String getAccessLogDetail() {
			return context.getAccessLogDetail();
		}

		public boolean isCompleted() {
			return context.done_nanos != 0L;
		}

		public boolean isError() {
			return context.server_exception != null;
		}

		public boolean isRMICall() {
			return rmiCall;
		}

		public String getServletRequestId() {
			return null;
		}

		public long getElapsedTotalNanos() {
			return (isCompleted() ? context.done_nanos : System.nanoTime()) - startNanos;
		}

		public long getElapsedTotalCpuNanos() {
			return Math.max(cpuNanos() - startCpuNanos, 0L);
		}

		public double getElapsedTotalSeconds() {
			return getElapsedTotalNanos() / 1e9;
		}

		public double getElapsedTotalCpuSeconds() {
			return getElapsedTotalCpuNanos() / 1e9;
		}

		public double getPercentageOfTotalCpuTime() {
			long total = getElapsedTotalNanos();
			return total > 0 ? 100.0 * getElapsedTotalCpuNanos() / total : 0.0;
		}

		public synchronized void addJDBCCall(long nanos) {
			jdbcCalls++;
			jdbcNanos += nanos;
		}

		public synchronized void addJNDICall(long nanos) {
			jndiCalls++;
			jndiNanos += nanos;
		}

		/** The database session of the connection the context holds, or null. */
		public Object getCurrentJDBCDatabaseSessionId() {
			return currentJDBCDatabaseSessionId;
		}

		public synchronized long getJDBCQueryCalls() {
			return jdbcCalls;
		}

		public synchronized long getJDBCElapsedNanos() {
			return jdbcNanos;
		}

		public synchronized long getJNDICalls() {
			return jndiCalls;
		}

		public synchronized long getElapsedJNDINanos() {
			return jndiNanos;
		}
	}

	/** Turns access control off for the current context until closed. */
	public static final class AccessControlByPass implements AutoCloseable {
		private final MethodContext context;
		private final boolean own;

		public AccessControlByPass() {
			MethodContext c = getContext();
			own = c == null;
			if (own) {
				c = new MethodContext((String) null, null);
			}
			context = c;
			synchronized (context) {
				context.accessControlBypass++;
			}
		}

		@Override
		public void close() {
			synchronized (context) {
				context.accessControlBypass--;
			}
			if (own) {
				context.unregister();
			}
		}
	}

	/** Turns access enforcement of the session this context runs for on or off; answers the previous state. */
	public boolean setAccessEnforced(boolean enforced) {
		return wt.session.SessionServerHelper.manager.setAccessEnforced(enforced);
	}
}
