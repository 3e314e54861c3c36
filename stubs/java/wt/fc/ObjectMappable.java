// Stand-in for the platform's interface of objects that map onto datastore columns.
package wt.fc;

import java.sql.SQLException;

import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

public interface ObjectMappable extends java.io.Externalizable {
	void writeExternal(PersistentStoreIfc manager) throws SQLException, DatastoreException;

	void readExternal(PersistentRetrieveIfc manager) throws SQLException, DatastoreException;
}
