// Stand-in for the platform's column reader that ObjectMappable classes read their attributes from.
package wt.pds;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import wt.pom.DatastoreException;

public interface PersistentRetrieveIfc {
	String getString(String name) throws SQLException;

	int getInt(String name) throws SQLException;

	long getLong(String name) throws SQLException;

	boolean getBoolean(String name) throws SQLException;

	double getDouble(String name) throws SQLException;

	float getFloat(String name) throws SQLException;

	short getShort(String name) throws SQLException;

	byte getByte(String name) throws SQLException;

	Timestamp getTimestamp(String name) throws SQLException;

	BigDecimal getBigDecimal(String name) throws SQLException;

	Integer getIntObject(String name) throws SQLException;

	Long getLongObject(String name) throws SQLException;

	Boolean getBooleanObject(String name) throws SQLException;

	Double getDoubleObject(String name) throws SQLException;

	Object getInlineObject(String name, String column) throws SQLException;

	Object readObject(String name, Object current, Class<?> type, boolean nested) throws SQLException, DatastoreException;
}
