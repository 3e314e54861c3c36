/*
 * Records where a root folder is mounted on a host: role A holds the host and role B the root
 * folder, along with a mount path, a mount type, a local flag and the time of the last status
 * update. The path and mount type setters check length against a limit read once from
 * introspection metadata, falling back to 200. The fields go out either as a versioned Java stream
 * or as named store columns, and each reader must follow its writer's order.
 */
package wt.fv;

import wt.fc.EvolvableHelper;

/**
A link between an FvHost and the RootFolder mounted on it at a file system path.
@see  FvHost
@see  RootFolder
 *
 */
public abstract class _RootMount extends wt.fc.ObjectToObjectLink
	implements wt.fv.Recordable, java.io.Externalizable
{
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.fv.fvResource";

	/**
	 * The name of the class that implements this persistable.
	 **/
	static final String CLASSNAME = RootMount.class.getName();
// path
	/**
	Mount point for this file system root
	 *
	 */
	public final static String PATH = "path";

	/**
	 * Stays -1 until the first pathValidate call loads the limit. Any value below 1 triggers the
	 * lookup, so the limit is fetched lazily and then shared by all instances.
	 */
	static int PATH_UPPER_LIMIT = -1;

	String path /*lengthLimitedPropertyDef*/;
	public java.lang.String getPath () {
		return path;
	}

	/**
	 * @param _path java.lang.String
	 */
	public void setPath (java.lang.String _path)
		throws wt.util.WTPropertyVetoException {
		pathValidate(_path);
		path = _path;
	}

	/**
	 * The limit lookup runs before the null test, so even setPath(null) loads it; null is then
	 * accepted without a length check.
	 */
	void pathValidate(java.lang.String _path)
		throws wt.util.WTPropertyVetoException {
		if (PATH_UPPER_LIMIT < 1) {
			try {
				PATH_UPPER_LIMIT =
				((Integer) wt.introspection.WTIntrospector.getClassInfo(_RootMount.CLASSNAME).getPropertyDescriptor(_RootMount.PATH).getValue ("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException t) {
				PATH_UPPER_LIMIT = 200;
			}
		}
		if( _path != null ) {
			// The string is measured against PATH_UPPER_LIMIT. The limit shown in the veto is the
			// smaller of that limit and DB_MAX_SQL_STRING_SIZE divided by DB_MAX_BYTES_PER_CHAR,
			// so with the fallback of 200 the message shows 200 unless the database bound is
			// lower.
			if( ! wt.fc.PersistenceHelper.checkStoredLength(_path.toString(), PATH_UPPER_LIMIT, true) ) {
				throw new wt.util.WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {
						new wt.introspection.PropertyDisplayName(CLASSNAME, PATH),
						String.valueOf( Math.min( PATH_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR ) ) },

					new java.beans.PropertyChangeEvent(this, PATH, path, _path));
			}
		}

	}

/*mountType*/
	public final static String MOUNT_TYPE = "mountType";

	static int MOUNT_TYPE_UPPER_LIMIT = -1;

	String mountType /*lengthLimitedPropertyDef*/;
	public java.lang.String getMountType () {
		return mountType;
	}

	/**
	 * @param _mountType java.lang.String
	 */
	public void setMountType (java.lang.String _mountType)
		throws wt.util.WTPropertyVetoException {
		mountTypeValidate(_mountType);
		mountType = _mountType;
	}

	/**
	 * Uses the same lazy-limit and veto scheme as pathValidate, keyed on the mountType property
	 * and its own cached limit.
	 */
	void mountTypeValidate(java.lang.String _mountType)
		throws wt.util.WTPropertyVetoException {
		if (MOUNT_TYPE_UPPER_LIMIT < 1) {
			try {
				MOUNT_TYPE_UPPER_LIMIT =
				((Integer) wt.introspection.WTIntrospector.getClassInfo(_RootMount.CLASSNAME).getPropertyDescriptor(_RootMount.MOUNT_TYPE).getValue ("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException t) {
				MOUNT_TYPE_UPPER_LIMIT = 200;
			}
		}
		if( _mountType != null ) {
			if( ! wt.fc.PersistenceHelper.checkStoredLength(_mountType.toString(), MOUNT_TYPE_UPPER_LIMIT, true) ) {
				throw new wt.util.WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {
						new wt.introspection.PropertyDisplayName(CLASSNAME, MOUNT_TYPE),
						String.valueOf( Math.min( MOUNT_TYPE_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR ) ) },

					new java.beans.PropertyChangeEvent(this, MOUNT_TYPE, mountType, _mountType));
			}
		}

	}

/*local*/
	public final static String LOCAL = "local";

	boolean local;
	public boolean isLocal () {
		return local;
	}

	public void setLocal (boolean _local)
		throws wt.util.WTPropertyVetoException {
		localValidate(_local);
		local = _local;
	}

	/**
	 * Accepts every value, so setLocal cannot veto in this class.
	 */
	void localValidate(boolean _local)
		throws wt.util.WTPropertyVetoException {
	}

/*lastStatusUpdateTime*/
	public final static String LAST_STATUS_UPDATE_TIME = "lastStatusUpdateTime";

	java.sql.Timestamp lastStatusUpdateTime;
	public java.sql.Timestamp getLastStatusUpdateTime () {
		return lastStatusUpdateTime;
	}
	public void setLastStatusUpdateTime (java.sql.Timestamp _lastStatusUpdateTime) {
		lastStatusUpdateTime = _lastStatusUpdateTime;
	}
/*role host*/
	public final static String HOST_ROLE = "host";

	/**
	 * The link stores its ends as role objects, and this casts role A to FvHost; a role A of
	 * another type gives ClassCastException here.
	 */
	public wt.fv.FvHost getHost () {
		return (wt.fv.FvHost) getRoleAObject();
	}

	public void setHost (wt.fv.FvHost host)
		throws wt.util.WTPropertyVetoException {
		setRoleAObject(host);
	}

/*role rootFolder*/
	public final static String ROOT_FOLDER_ROLE = "rootFolder";

	/**
	 * Casts role B to RootFolder, so any other type set there fails at this point.
	 */
	public wt.fv.RootFolder getRootFolder () {
		return (wt.fv.RootFolder) getRoleBObject();
	}

	public void setRootFolder (wt.fv.RootFolder rootFolder)
		throws wt.util.WTPropertyVetoException {
		setRoleBObject(rootFolder);
	}

	/**
	 * @return java.lang.String
	 */
	public java.lang.String getConceptualClassname () {
		return this.CLASSNAME;
	}

	/**
	 * @return wt.introspection.ClassInfo
	 * @throws wt.introspection.WTIntrospectionException
	 */
	public wt.introspection.ClassInfo getClassInfo ()
		throws wt.introspection.WTIntrospectionException {
		return wt.introspection.WTIntrospector.getClassInfo (
			getConceptualClassname ());
	}

	/**
	 * @return java.lang.String
	 */
	public java.lang.String getType () {
		try {
			return getClassInfo ().getDisplayName ();
		}
		catch (wt.introspection.WTIntrospectionException e) {
		}
		return wt.util.WTStringUtilities.tail (getConceptualClassname (),
				'.');
	}

	public final static long EXTERNALIZATION_VERSION_UID = -7586040030397681450L;

	/**
	 * After the superclass state the field order is timestamp, local, mountType, path, and
	 * readVersion_7586040030397681450L reads the same order. The timestamp and strings are written
	 * as objects, so null values pass through.
	 */
	public void writeExternal (java.io.ObjectOutput output) throws java.io.IOException {
	    output.writeLong (EXTERNALIZATION_VERSION_UID);
		super.writeExternal (output);

		output.writeObject (lastStatusUpdateTime);
		output.writeBoolean (local);
		output.writeObject (mountType);
		output.writeObject (path);
	}

	protected void super_writeExternal_RootMount (java.io.ObjectOutput output) throws java.io.IOException {
		super.writeExternal (output);
	}

	/**
	 * Reads the version long, then lets readVersion read the superclass state and the fields;
	 * notTheBase is false, so the superclass part is not skipped.
	 */
	public void readExternal (java.io.ObjectInput input)
	throws java.io.IOException, java.lang.ClassNotFoundException {
		long version = input.readLong ();
		readVersion ((RootMount) this, input, version,
			         false, false);
	}

	protected void super_readExternal_RootMount (java.io.ObjectInput input)
	throws java.io.IOException, java.lang.ClassNotFoundException {
		super.readExternal (input);
	}

	/**
	 * Each field is bound under its property name, and readExternal(PersistentRetrieveIfc) reads
	 * it back under that name.
	 */
	public void writeExternal (wt.pds.PersistentStoreIfc output)
	throws java.sql.SQLException, wt.pom.DatastoreException {
		super.writeExternal (output);
		output.setTimestamp ("lastStatusUpdateTime", lastStatusUpdateTime);
		output.setBoolean ("local", local);
		output.setString ("mountType", mountType);
		output.setString ("path", path);
	}

	public void readExternal (wt.pds.PersistentRetrieveIfc input)
	throws java.sql.SQLException, wt.pom.DatastoreException {
		super.readExternal (input);
		lastStatusUpdateTime = input.getTimestamp ("lastStatusUpdateTime");
		local = input.getBoolean ("local");
		mountType = input.getString ("mountType");
		path = input.getString ("path");
	}

	/**
	 * The casts rely on writeExternal having written a Timestamp, a boolean and two Strings in
	 * this sequence; reading them in another order misaligns the stream.
	 */
	boolean readVersion_7586040030397681450L (java.io.ObjectInput input, long version, boolean squelch)
	    throws java.io.IOException, java.lang.ClassNotFoundException {

	    if (!squelch) {
	    	super .readExternal (input);
	    }
		lastStatusUpdateTime = (java.sql.Timestamp) input.readObject ();
		local = input.readBoolean ();
		mountType = (java.lang.String) input.readObject ();
		path = (java.lang.String) input.readObject ();
		return true;
	}

	protected boolean readVersion (wt.fv.RootMount obj, java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {
		// notTheBase signifies whether the caller is an instance earlier in the inheritance chain and will coordinate deserialization of the super class

		boolean retVal = true;

		// Only the current version is read directly. Other values go to readOldVersion, which
		// throws here, so the PDS rewrite request follows only if that method returns.
		if( anExternalizationVersion == -7586040030397681450L)
			return( readVersion_7586040030397681450L( input, anExternalizationVersion, notTheBase));

		retVal = readOldVersion( input, anExternalizationVersion, thisClassHasNormalizedSuperClass, notTheBase);
		if ( input instanceof wt.pds.PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return( retVal);

	}

	protected boolean super_readVersion_RootMount (_RootMount obj, java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {

		return( super.readVersion( obj, input, anExternalizationVersion, thisClassHasNormalizedSuperClass, notTheBase));
	}

	boolean readOldVersion (java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {

		throw new java.io.InvalidClassException( CLASSNAME, "Local class not compatible:" + " stream classdesc externalizationVersionUID=" + anExternalizationVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);

	}

}
