// Stand-in for the platform's datastore transaction: start/commit/rollback on the current thread;
// a rollback undoes what the persistence manager did in it; nested transactions hand their work
// to the enclosing one on commit. Its row locks are freed when it ends, before its listeners are told.
package wt.pom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transaction {
	private static final ThreadLocal<Deque<Transaction>> ACTIVE = ThreadLocal.withInitial(ArrayDeque::new);

	private final List<Runnable> undo = new ArrayList<>();
	private final List<TransactionListener> listeners = new ArrayList<>();
	private final List<Runnable> unlocks = new ArrayList<>();
	private final List<WTConnection> connections = new ArrayList<>();
	private final Map localMap = new HashMap();
	private final Map sharedMap = new HashMap();
	private boolean active;
	private wt.util.WTMessage description;

	public Transaction() {
	}

	/** A transaction with a description of the work it does. */
	public Transaction(wt.util.WTMessage description) {
		this.description = description;
	}

	public wt.util.WTMessage getDescription() {
		return description;
	}

	public void start() throws PersistenceException {
		if (active) {
			throw new PersistenceException("wt.pom.pomResource", "TRANSACTION_ALREADY_STARTED", null);
		}
		active = true;
		ACTIVE.get().push(this);
	}

	public void commit() throws PersistenceException {
		if (!active) {
			throw new PersistenceException("wt.pom.pomResource", "TRANSACTION_NOT_ACTIVE", null);
		}
		end();
		Transaction outer = ACTIVE.get().peek();
		if (outer != null) {
			outer.undo.addAll(undo);
			outer.listeners.addAll(listeners);
			outer.unlocks.addAll(unlocks);
			outer.connections.addAll(connections);
			return;
		}
		for (WTConnection c : connections) {
			try {
				c.endTransaction(true);
			} catch (java.sql.SQLException e) {
				rollbackConnections();
				throw new PersistenceException(e, "wt.pom.pomResource", "COMMIT_FAILED", null);
			}
		}
		unlocks.forEach(Runnable::run);
		for (TransactionListener l : new ArrayList<>(listeners)) {
			l.notifyCommit();
		}
	}

	/** Undoes the work done in this transaction, last first; a transaction already ended is left alone. */
	public void rollback() {
		if (!active) {
			return;
		}
		end();
		for (int i = undo.size() - 1; i >= 0; i--) {
			undo.get(i).run();
		}
		undo.clear();
		rollbackConnections();
		unlocks.forEach(Runnable::run);
		for (TransactionListener l : new ArrayList<>(listeners)) {
			l.notifyRollback();
		}
	}

	/** Rolls back the JDBC work of the transaction's connections. */
	private void rollbackConnections() {
		for (WTConnection c : connections) {
			try {
				c.endTransaction(false);
			} catch (java.sql.SQLException e) {
				// the connection is reset when it goes back to the pool
			}
		}
		connections.clear();
	}

	/** Enlists a connection: its JDBC work commits and rolls back with the outermost transaction. */
	public static void enlist(WTConnection connection) throws java.sql.SQLException {
		Transaction t = getCurrentTransaction();
		if (t != null && !connection.isTransactionActive()) {
			connection.beginTransaction();
			t.connections.add(connection);
		}
	}

	private void end() {
		Deque<Transaction> stack = ACTIVE.get();
		while (!stack.isEmpty()) {
			Transaction t = stack.pop();
			if (t == this) {
				break;
			}
			t.rollback();
		}
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public static Transaction getCurrentTransaction() {
		return ACTIVE.get().peek();
	}

	public static boolean isActiveTransaction() {
		return ACTIVE.get().peek() != null;
	}

	/** Records how to undo a change made by the persistence manager in the current transaction. */
	public static void addUndo(Runnable action) {
		Transaction t = getCurrentTransaction();
		if (t != null) {
			t.undo.add(action);
		}
	}

	/** Records how to free a row lock taken in the current transaction. */
	public static void addUnlock(Runnable unlock) {
		getCurrentTransaction().unlocks.add(unlock);
	}

	/** Registers a listener with the current transaction; with none active the change is already committed. */
	public static void addTransactionListener(TransactionListener listener) {
		Transaction t = getCurrentTransaction();
		if (t == null) {
			listener.notifyCommit();
		} else {
			t.listeners.add(listener);
		}
	}

	public void addLocalTransactionListener(TransactionListener listener) {
		listeners.add(listener);
	}

	/** Whether worker threads share this transaction; here a transaction belongs to its thread. */
	public boolean isShared() {
		return false;
	}

	public Map getLocalMap() {
		return localMap;
	}

	private static Transaction outermost() {
		Deque<Transaction> stack = ACTIVE.get();
		return stack.isEmpty() ? null : stack.peekLast();
	}

	public static Map getGlobalMap() {
		Transaction t = outermost();
		return t == null ? new HashMap() : t.localMap;
	}

	public static Map getSharedMap() {
		Transaction t = outermost();
		return t == null ? new HashMap() : t.sharedMap;
	}

	/** The value under the key in the current transaction's local map, or an enclosing one's when searchOuter. */
	public static Object getInContext(Object key, boolean searchOuter, boolean remove) {
		for (Transaction t : ACTIVE.get()) {
			if (t.localMap.containsKey(key)) {
				return remove ? t.localMap.remove(key) : t.localMap.get(key);
			}
			if (!searchOuter) {
				break;
			}
		}
		return null;
	}
}
