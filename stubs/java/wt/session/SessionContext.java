// Stand-in for the platform's session context: the effective principal of the current call (kept
// in the thread's method context when there is one, so each call has its own; else per thread).
package wt.session;

import wt.org.WTPrincipal;

public class SessionContext {
	private static final ThreadLocal<SessionContext> THREAD = new ThreadLocal<>();

	/** Where the current session context is kept: the method context of the thread, else the thread. */
	private static final class Current {
		/** A method context without a session of its own starts with the thread's session (if any). */
		SessionContext get() {
			wt.method.MethodContext mc = wt.method.MethodContext.getContext();
			if (mc == null) {
				return THREAD.get();
			}
			SessionContext c = (SessionContext) mc.get(SessionContext.class);
			if (c == null && THREAD.get() != null) {
				c = THREAD.get();
				mc.put(SessionContext.class, c);
			}
			return c;
		}

		void set(SessionContext c) {
			wt.method.MethodContext mc = wt.method.MethodContext.getContext();
			if (mc == null) {
				THREAD.set(c);
			} else if (c == null) {
				mc.remove(SessionContext.class);
			} else {
				mc.put(SessionContext.class, c);
			}
		}
	}

	private static final Current CURRENT = new Current();

	private WTPrincipal effectivePrincipal;
	private WTPrincipal authenticatedPrincipal;
	private boolean accessEnforced = true;
	private static final java.util.concurrent.atomic.AtomicLong NEXT_ID = new java.util.concurrent.atomic.AtomicLong();
	private final long sessionId = NEXT_ID.incrementAndGet();
	private final java.util.Map<Object, Object> values = new java.util.concurrent.ConcurrentHashMap<>();

	/** The id of this session, unique in this server. */
	public long getSessionId() {
		return sessionId;
	}

	/** Keeps a value for the rest of this session (a null value removes the key). */
	public Object put(Object key, Object value) {
		return value == null ? values.remove(key) : values.put(key, value);
	}

	public Object get(Object key) {
		return values.get(key);
	}

	public Object remove(Object key) {
		return values.remove(key);
	}

	/** A fresh context made current; the previous one is returned so the caller can set it back. */
	public static SessionContext newContext() {
		SessionContext previous = CURRENT.get();
		CURRENT.set(new SessionContext());
		return previous;
	}

	public static SessionContext getContext() {
		SessionContext c = CURRENT.get();
		if (c == null) {
			c = new SessionContext();
			CURRENT.set(c);
		}
		return c;
	}

	public static SessionContext setContext(SessionContext context) {
		SessionContext previous = CURRENT.get();
		CURRENT.set(context);
		return previous;
	}

	public static WTPrincipal getEffectivePrincipal() {
		return getContext().effectivePrincipal;
	}

	public static WTPrincipal setEffectivePrincipal(WTPrincipal principal) {
		SessionContext c = getContext();
		WTPrincipal previous = c.effectivePrincipal;
		c.effectivePrincipal = principal;
		return previous;
	}

	WTPrincipal authenticated() {
		return authenticatedPrincipal;
	}

	void setAuthenticated(WTPrincipal p) {
		authenticatedPrincipal = p;
		effectivePrincipal = p;
	}

	boolean isAccessEnforced() {
		return accessEnforced;
	}

	boolean setAccessEnforced(boolean enforced) {
		boolean previous = accessEnforced;
		accessEnforced = enforced;
		return previous;
	}

	/** A context made current for a block and set back on close. */
	public static class TempSessionContext extends SessionContext implements AutoCloseable {
		private final SessionContext previous;

		public TempSessionContext() {
			previous = CURRENT.get();
			CURRENT.set(this);
		}

		@Override
		public void close() {
			CURRENT.set(previous);
		}
	}
}
