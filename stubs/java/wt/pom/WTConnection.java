// Stand-in for the platform's JDBC connection of the method server: a pooled connection to the
// datastore whose statements are timed through TraceTimingHelper ("DB SELECT", "DB UPDATE", ...)
// and whose counts are kept in its ConnectionInfo.
package wt.pom;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import wt.fc.jmx.ConnectionInfo;
import wt.util.TraceTimingDatastoreInfo;
import wt.util.TraceTimingHelper;

public class WTConnection {
	static final String CATEGORY = WTConnection.class.getName();

	private final Connection physical;
	private final Connection traced;
	private final ConnectionInfo info;
	private volatile boolean transactionActive;
	private volatile boolean released;

	WTConnection(Connection physical, Object sessionId) {
		this.physical = physical;
		this.info = new ConnectionInfo(sessionId);
		this.traced = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
				new ConnectionHandler());
	}

	/** The JDBC connection; its statements are timed. */
	public Connection getConnection() {
		return traced;
	}

	public ConnectionInfo getInfo() {
		return info;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return traced.prepareStatement(sql);
	}

	public Statement createStatement() throws SQLException {
		return traced.createStatement();
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public void setTransactionActive(boolean active) {
		this.transactionActive = active;
	}

	/** Gives the connection back to the pool. */
	public void release() {
		if (!released) {
			released = true;
			WTConnectionPool.free(this);
		}
	}

	public boolean isReleased() {
		return released;
	}

	void setReleased(boolean released) {
		this.released = released;
	}

	/** Turns auto-commit off for the work of a transaction. */
	void beginTransaction() throws SQLException {
		physical.setAutoCommit(false);
		transactionActive = true;
	}

	/** Commits (or rolls back) the transaction's work and turns auto-commit back on. */
	void endTransaction(boolean commit) throws SQLException {
		if (!transactionActive) {
			return;
		}
		transactionActive = false;
		try {
			if (commit) {
				physical.commit();
			} else {
				physical.rollback();
			}
		} finally {
			physical.setAutoCommit(true);
		}
	}

	Connection physical() {
		return physical;
	}

	/** The name a statement's execution is timed under. */
	static String entryName(String sql) {
		String s = sql == null ? "" : sql.trim().toUpperCase();
		if (s.startsWith("SELECT") || s.startsWith("WITH")) {
			return "DB SELECT";
		}
		if (s.startsWith("INSERT")) {
			return "DB INSERT";
		}
		if (s.startsWith("UPDATE")) {
			return "DB UPDATE";
		}
		if (s.startsWith("DELETE")) {
			return "DB DELETE";
		}
		return "DB EXECUTE";
	}

	private final class ConnectionHandler implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			Object result;
			try {
				result = m.invoke(physical, args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
			if (result instanceof PreparedStatement) {
				return wrap((Statement) result, PreparedStatement.class, (String) args[0]);
			}
			if (result instanceof Statement) {
				return wrap((Statement) result, Statement.class, null);
			}
			return result;
		}
	}

	private Statement wrap(Statement statement, Class<? extends Statement> type, String preparedSql) {
		List<Object> binds = new ArrayList<>();
		return (Statement) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
			String name = m.getName();
			if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer && type == PreparedStatement.class) {
				int index = (Integer) args[0];
				while (binds.size() < index) {
					binds.add(null);
				}
				binds.set(index - 1, args[1]);
			}
			boolean execute = name.startsWith("execute");
			String sql = preparedSql != null ? preparedSql : (args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : null);
			String entry = execute ? entryName(sql) : null;
			Object timing = execute ? new TraceTimingDatastoreInfo(sql, new ArrayList<>(binds), info) : null;
			long start = System.nanoTime();
			if (execute) {
				TraceTimingHelper.addBeginEntry(CATEGORY, entry, timing);
			}
			try {
				return m.invoke(statement, args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			} finally {
				if (execute) {
					TraceTimingHelper.addEndEntry(CATEGORY, entry, timing);
					wt.method.MethodContext context = wt.method.MethodContext.getContext();
					if (context != null) {
						context.mbean.addJDBCCall(System.nanoTime() - start);
					}
				}
			}
		});
	}
}
