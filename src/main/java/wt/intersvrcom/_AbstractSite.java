/*
 * Carries the stored fields of a site in two forms: the Java stream form through ObjectOutput and
 * ObjectInput, and the datastore form through PersistentStoreIfc and PersistentRetrieveIfc. The
 * name and URL setters check their value before assigning it, while the other setters take any
 * value. Each reader must take the fields in the order and under the names its writer uses, after
 * the superclass state.
 */
package wt.intersvrcom;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.ObjectReference;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Persistent base of AbstractSite: name, URL, description, status (1 online, 2 offline) and
 * read-only flag of a site, its security (SiteSecurity), principal and container references.
 */
public abstract class _AbstractSite extends wt.fc.Item implements wt.inf.container.WTContained, java.io.Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.intersvrcom.intersvrcomResource";
	static final String CLASSNAME = AbstractSite.class.getName();

	public static final String NAME = "name";
	String name;
	public String getName() {
		return name;
	}
	public void setName(String _name) throws WTPropertyVetoException {
		nameValidate(_name);
		name = _name;
	}
	/**
	 * Rejects null, empty and blank names: "  " trims to length 0 and is vetoed. Since setName
	 * calls this before assigning, a vetoed name leaves the old one in place, and the event
	 * records both the old and the proposed value.
	 */
	void nameValidate(String _name) throws WTPropertyVetoException {
		if (_name == null || _name.trim().length() == 0) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "8", new Object[] { NAME },
				new java.beans.PropertyChangeEvent(this, NAME, name, _name));
		}
	}

	public static final String URL = "url";
	String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String _url) throws WTPropertyVetoException {
		urlValidate(_url);
		url = _url;
	}
	/**
	 * Same rule as for the name: a null, empty or blank URL is vetoed before the field changes.
	 */
	void urlValidate(String _url) throws WTPropertyVetoException {
		if (_url == null || _url.trim().length() == 0) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "8", new Object[] { URL },
				new java.beans.PropertyChangeEvent(this, URL, url, _url));
		}
	}

	public static final String DESCRIPTION = "description";
	String description;
	public String getDescription() {
		return description;
	}
	public void setDescription(String _description) throws WTPropertyVetoException {
		description = _description;
	}

	public static final String STATUS = "status";
	/**
	 * New sites start online; setStatus takes any int without checking it.
	 */
	int status = AbstractSite.ONLINE;
	public int getStatus() {
		return status;
	}
	public void setStatus(int _status) throws WTPropertyVetoException {
		status = _status;
	}

	public static final String READ_ONLY = "readOnly";
	/**
	 * Starts false; both serialized forms carry it.
	 */
	boolean readOnly = false;

	public static final String SECURITY_REFERENCE = "securityReference";
	ObjectReference securityReference;
	public ObjectReference getSecurityReference() {
		return securityReference;
	}
	public void setSecurityReference(ObjectReference _securityReference) throws WTPropertyVetoException {
		securityReference = _securityReference;
	}

	public static final String PRINCIPAL_REFERENCE = "principalReference";
	ObjectReference principalReference;
	public ObjectReference getPrincipalReference() {
		return principalReference;
	}
	public void setPrincipalReference(ObjectReference _principalReference) throws WTPropertyVetoException {
		principalReference = _principalReference;
	}

	WTContainerRef containerReference;
	public WTContainerRef getContainerReference() {
		return containerReference;
	}
	public void setContainerReference(WTContainerRef _containerReference) throws WTPropertyVetoException {
		containerReference = _containerReference;
	}
	/**
	 * Resolves the reference on each call and returns null when no container reference is set.
	 */
	public WTContainer getContainer() {
		return containerReference == null ? null : (WTContainer) containerReference.getObject();
	}
	/**
	 * Null clears the reference; otherwise a new WTContainerRef is built for the container.
	 */
	public void setContainer(WTContainer container) throws WTPropertyVetoException, WTException {
		setContainerReference(container == null ? null : WTContainerRef.newWTContainerRef(container));
	}
	/**
	 * Null when the site has no container, so callers need not check getContainer first.
	 */
	public String getContainerName() {
		WTContainer c = getContainer();
		return c == null ? null : c.getName();
	}

	protected void initialize() throws WTException {
	}

	public String getConceptualClassname() {
		return CLASSNAME;
	}

	/**
	 * Stream order after the superclass state is name, URL, description, status, read-only flag,
	 * then the security, principal and container references. readExternal reads in exactly this
	 * order, so a new field must go into both methods at the same position.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeObject(name);
		output.writeObject(url);
		output.writeObject(description);
		output.writeInt(status);
		output.writeBoolean(readOnly);
		output.writeObject(securityReference);
		output.writeObject(principalReference);
		output.writeObject(containerReference);
	}

	/**
	 * Mirrors writeExternal field for field; reading a stream of another layout misaligns the
	 * fields and fails in the casts.
	 */
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
		name = (String) input.readObject();
		url = (String) input.readObject();
		description = (String) input.readObject();
		status = input.readInt();
		readOnly = input.readBoolean();
		securityReference = (ObjectReference) input.readObject();
		principalReference = (ObjectReference) input.readObject();
		containerReference = (WTContainerRef) input.readObject();
	}

	/**
	 * Columns are keyed by name, so their order does not matter here, but each name must match the
	 * one readExternal uses.
	 */
	public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
		super.writeExternal(output);
		output.setString("name", name);
		output.setString("url", url);
		output.setString("description", description);
		output.setInt("status", status);
		output.setBoolean("readOnly", readOnly);
		output.writeObject("securityReference", securityReference, ObjectReference.class, true);
		output.writeObject("principalReference", principalReference, ObjectReference.class, true);
		output.writeObject("containerReference", containerReference, WTContainerRef.class, true);
	}

	/**
	 * Reads back the same columns that writeExternal sets.
	 */
	public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
		super.readExternal(input);
		name = input.getString("name");
		url = input.getString("url");
		description = input.getString("description");
		status = input.getInt("status");
		readOnly = input.getBoolean("readOnly");
		securityReference = (ObjectReference) input.readObject("securityReference", securityReference, ObjectReference.class, true);
		principalReference = (ObjectReference) input.readObject("principalReference", principalReference, ObjectReference.class, true);
		containerReference = (WTContainerRef) input.readObject("containerReference", containerReference, WTContainerRef.class, true);
	}
}
