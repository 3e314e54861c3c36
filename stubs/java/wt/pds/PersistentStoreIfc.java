// Stand-in for the platform's column writer that ObjectMappable classes write their attributes to.
package wt.pds;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import wt.pom.DatastoreException;

public interface PersistentStoreIfc {
	void setString(String name, String value) throws SQLException;

	void setInt(String name, int value) throws SQLException;

	void setLong(String name, long value) throws SQLException;

	void setBoolean(String name, boolean value) throws SQLException;

	void setDouble(String name, double value) throws SQLException;

	void setFloat(String name, float value) throws SQLException;

	void setShort(String name, short value) throws SQLException;

	void setByte(String name, byte value) throws SQLException;

	void setTimestamp(String name, Timestamp value) throws SQLException;

	void setBigDecimal(String name, BigDecimal value) throws SQLException;

	void setIntObject(String name, Integer value) throws SQLException;

	void setLongObject(String name, Long value) throws SQLException;

	void setBooleanObject(String name, Boolean value) throws SQLException;

	void setDoubleObject(String name, Double value) throws SQLException;

	/** An object kept whole in a column of its own (a blob). */
	void setInlineObject(String name, String column, Object value) throws SQLException;

	void writeObject(String name, Object value, Class<?> type, boolean nested) throws SQLException, DatastoreException;
}
