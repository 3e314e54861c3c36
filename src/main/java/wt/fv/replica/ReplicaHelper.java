/*
 * Holds the ReplicaService instance in service, fetched from ServiceFactory when the class loads,
 * and carries no instance data of its own. Its externalized form is a single long version marker.
 * writeExternal writes the current marker, and readExternal reads one back and passes it to
 * readVersion. readVersion accepts the current or the old marker and throws InvalidClassException
 * for anything else.
 */
package wt.fv.replica;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.services.ServiceFactory;

public class ReplicaHelper implements Externalizable { 
   private static final String RESOURCE = "wt.fv.replica.replicaResource";

   private static final String CLASSNAME = ReplicaHelper.class.getName();

   public static final ReplicaService service = (ReplicaService)ServiceFactory.getService(ReplicaService.class);

	public ReplicaHelper() {
	}

	static final long serialVersionUID = 1;

	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

	protected static final long OLD_FORMAT_VERSION_UID = 3680156452917724317L;

	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {

		long readSerialVersionUID = input.readLong();
		readVersion(this, input, readSerialVersionUID, false, false);

	}

	protected boolean readVersion(ReplicaHelper object, ObjectInput input, long readSerialVersionUID, boolean ignoredOldVersion, boolean performResolve) throws IOException, ClassNotFoundException {

		boolean success = true;

		// Only a marker that differs from the current one reaches readOldVersion; in the current
		// format nothing else is read after the marker.
		if (readSerialVersionUID != EXTERNALIZATION_VERSION_UID) {
			success = readOldVersion(input, readSerialVersionUID, ignoredOldVersion, performResolve);
		}

		return success;
	}

	//Read previously released versions of this class...
	private boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean ignoredOldVersion, boolean performResolve) throws IOException, ClassNotFoundException {
		boolean success = true;

		// The old format also carries no fields, so accepting it needs no further reads.
		if (readSerialVersionUID == OLD_FORMAT_VERSION_UID) {
			return success;
		} else {
			// unknown version: fail
			throw new InvalidClassException(CLASSNAME, "Local class not compatible:" + " stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}

	}

}
