// Part of the persistence stand-in: the row of a stored object in the table codebase/db declares for
// its class (named after the class) when the stand-in can fill every column of it (object id, master
// reference id, latest-iteration flag, modify stamp), written through the method context's
// connection in its transaction; the rows this JVM wrote go with its objects when it ends.
package wt.fc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wt.method.MethodContext;
import wt.pom.WTConnection;
import wt.util.WTException;
import wt.vc.Iterated;

final class TableRows {
	private static final Pattern TABLE = Pattern.compile("CREATE TABLE IF NOT EXISTS (\\w+) \\(([^;]*)\\);", Pattern.CASE_INSENSITIVE);
	private static final List<String> COLUMNS = List.of("idA2A2", "idA3masterReference", "latestiterationInfo", "modifyStampA2");
	private static Map<String, List<String>> tables;
	private static final Set<String> WRITTEN = java.util.concurrent.ConcurrentHashMap.newKeySet();

	private TableRows() {
	}

	/** The columns of each declared table the stand-in can fill completely, by lower-case table name. */
	private static synchronized Map<String, List<String>> tables() throws WTException {
		if (tables == null) {
			Map<String, List<String>> found = new HashMap<>();
			File[] files = new File(wt.pom.DBProperties.codebase(), "db").listFiles((d, n) -> n.endsWith(".sql"));
			try {
				for (File f : files == null ? new File[0] : files) {
					Matcher m = TABLE.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
					next: while (m.find()) {
						List<String> columns = new ArrayList<>();
						for (String definition : m.group(2).split(",")) {
							String column = definition.trim().split("\\s+")[0];
							if (COLUMNS.stream().noneMatch(column::equalsIgnoreCase)) {
								continue next;
							}
							columns.add(column);
						}
						found.put(m.group(1).toLowerCase(), columns);
					}
				}
			} catch (java.io.IOException e) {
				throw new WTException(e);
			}
			tables = found;
			Runtime.getRuntime().addShutdownHook(new Thread(TableRows::deleteWritten));
		}
		return tables;
	}

	private static String table(Persistable p) {
		return p.getClass().getSimpleName();
	}

	/** Writes the object's row (in place of any row of its id) when its class has such a table. */
	static void write(Persistable p) throws WTException {
		List<String> columns = tables().get(table(p).toLowerCase());
		Connection c = columns == null ? null : connection();
		if (c == null) {
			return;
		}
		long id = PersistenceHelper.getObjectIdentifier(p).getId();
		String marks = String.join(", ", java.util.Collections.nCopies(columns.size(), "?"));
		try (PreparedStatement delete = c.prepareStatement("DELETE FROM " + table(p) + " WHERE idA2A2 = ?");
				PreparedStatement insert = c.prepareStatement(
						"INSERT INTO " + table(p) + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")")) {
			delete.setLong(1, id);
			delete.executeUpdate();
			for (int i = 0; i < columns.size(); i++) {
				insert.setObject(i + 1, value(p, columns.get(i)));
			}
			insert.executeUpdate();
			WRITTEN.add(table(p) + " " + id);
		} catch (SQLException e) {
			throw new WTException(e);
		}
	}

	private static Object value(Persistable p, String column) throws WTException {
		switch (column.toLowerCase()) {
		case "ida2a2":
			return PersistenceHelper.getObjectIdentifier(p).getId();
		case "ida3masterreference":
			ObjectReference master = p instanceof Iterated ? ((Iterated) p).getMasterReference() : null;
			return master == null ? null : master.getKey().getId();
		case "latestiterationinfo":
			return p instanceof Iterated ? (short) (((Iterated) p).isLatestIteration() ? 1 : 0) : null;
		default:
			return p.getPersistInfo().getModifyStamp();
		}
	}

	/** The object, with the modify stamp of the row this JVM wrote for it (as SQL may have changed it). */
	static Persistable read(Persistable p) {
		long id = PersistenceHelper.getObjectIdentifier(p).getId();
		try {
			boolean stamped = WRITTEN.contains(table(p) + " " + id) && tables.get(table(p).toLowerCase()).contains("modifyStampA2");
			Connection c = stamped ? connection() : null;
			if (c == null) {
				return p;
			}
			try (PreparedStatement select = c.prepareStatement("SELECT modifyStampA2 FROM " + table(p) + " WHERE idA2A2 = ?")) {
				select.setLong(1, id);
				ResultSet rs = select.executeQuery();
				if (rs.next()) {
					p.getPersistInfo().setModifyStamp(rs.getTimestamp(1));
				}
			}
		} catch (WTException | SQLException e) {
			throw new wt.util.WTRuntimeException(e);
		}
		return p;
	}

	/** Deletes the object's row when its class has such a table. */
	static void delete(Persistable p) throws WTException {
		Connection c = tables().containsKey(table(p).toLowerCase()) ? connection() : null;
		if (c == null) {
			return;
		}
		long id = PersistenceHelper.getObjectIdentifier(p).getId();
		try (PreparedStatement delete = c.prepareStatement("DELETE FROM " + table(p) + " WHERE idA2A2 = ?")) {
			delete.setLong(1, id);
			delete.executeUpdate();
		} catch (SQLException e) {
			throw new WTException(e);
		}
	}

	/** The JDBC connection of the current method context (none without one), in the current transaction. */
	private static Connection connection() throws WTException {
		MethodContext context = MethodContext.getContext();
		return context == null ? null : ((WTConnection) context.getConnection()).getConnection();
	}

	/** At the end of the JVM, outside any method context: a connection of its own, not the pool's. */
	private static void deleteWritten() {
		if (WRITTEN.isEmpty()) {
			return;
		}
		try (Connection c = java.sql.DriverManager.getConnection(wt.pom.DBProperties.JDBC_URL, wt.pom.DBProperties.DB_USER, wt.pom.DBProperties.DB_PASSWORD)) {
			for (String row : WRITTEN) {
				String[] tableAndId = row.split(" ");
				try (PreparedStatement delete = c.prepareStatement("DELETE FROM " + tableAndId[0] + " WHERE idA2A2 = ?")) {
					delete.setLong(1, Long.parseLong(tableAndId[1]));
					delete.executeUpdate();
				}
			}
		} catch (SQLException e) {
			System.err.println("Rows of this JVM's objects not deleted: " + e);
		}
	}
}
