// Stand-in for the platform's simple business object: a persistable administered in a domain.
package wt.enterprise;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.fc.WTObject;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;

public abstract class Simple extends WTObject implements DomainAdministered {
	private static final long serialVersionUID = 1L;

	AdminDomainRef domainRef;

	public AdminDomainRef getDomainRef() {
		return domainRef;
	}

	public void setDomainRef(AdminDomainRef domainRef) {
		this.domainRef = domainRef;
	}

	protected void initialize() throws WTException {
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeObject(domainRef);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		readSimple(input);
	}

	private void readSimple(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
		domainRef = (AdminDomainRef) input.readObject();
	}

	@Override
	public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
		super.writeExternal(output);
		output.writeObject("domainRef", domainRef, AdminDomainRef.class, true);
	}

	@Override
	public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
		super.readExternal(input);
		domainRef = (AdminDomainRef) input.readObject("domainRef", domainRef, AdminDomainRef.class, true);
	}

	/**
	 * Reads this object's data of the given stream version; the simple object has one version.
	 */
	protected boolean readVersion(Simple obj, ObjectInput input, long version, boolean passDown, boolean notTheBase)
			throws IOException, ClassNotFoundException {
		if (!notTheBase) {
			readSimple(input);
		}
		return true;
	}
}
