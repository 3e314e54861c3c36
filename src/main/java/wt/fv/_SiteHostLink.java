/*
 * Links a host (role A) to a site (role B) and adds no fields of its own, so both serialization
 * forms delegate to the superclass. The Java stream form still writes its own version number ahead
 * of the superclass data. readExternal checks that number through readVersion before the
 * superclass state is read, and any other version is refused with InvalidClassException.
 */
package wt.fv;

import wt.fc.EvolvableHelper;

public abstract class _SiteHostLink extends wt.fc.ForeignKeyLink
	implements java.io.Externalizable
{
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.fv.fvResource";

	/**
	 * The name of the class that implements this persistable.
	 **/
	static final String CLASSNAME = SiteHostLink.class.getName();
/*role host*/
	public final static String HOST_ROLE = "host";

	/**
	 * Casts role A, so a role A holding another type fails here with ClassCastException.
	 */
	public wt.fv.FvHost getHost () {
		return (wt.fv.FvHost) getRoleAObject();
	}
	public void setHost (wt.fv.FvHost host)
		throws wt.util.WTPropertyVetoException {
		setRoleAObject(host);
	}

/*role site*/
	public final static String SITE_ROLE = "site";

	/**
	 * Role B is cast to Site; the cast fails for any other type.
	 */
	public wt.intersvrcom.Site getSite () {
		return (wt.intersvrcom.Site) getRoleBObject();
	}

	public void setSite (wt.intersvrcom.Site site)
		throws wt.util.WTPropertyVetoException {
		setRoleBObject(site);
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

	/**
	 * Even with no fields, this number keeps the stream layout checkable: a record written under
	 * any other number is refused by readOldVersion.
	 */
	public final static long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

	/**
	 * Writes the version long first, then the superclass state; readExternal reads them in that
	 * order.
	 */
	public void writeExternal (java.io.ObjectOutput output) throws java.io.IOException {
	    output.writeLong (EXTERNALIZATION_VERSION_UID);
		super.writeExternal (output);
	}

	protected void super_writeExternal_SiteHostLink (java.io.ObjectOutput output) throws java.io.IOException {
		super.writeExternal (output);
	}

	public void readExternal (java.io.ObjectInput input)
	throws java.io.IOException, java.lang.ClassNotFoundException {
		long version = input.readLong ();
		readVersion ((SiteHostLink) this, input, version,
			         false, false);
	}

	protected void super_readExternal_SiteHostLink (java.io.ObjectInput input)
	throws java.io.IOException, java.lang.ClassNotFoundException {
		super.readExternal (input);
	}

	/**
	 * Adds no columns of its own; only the superclass columns are stored.
	 */
	public void writeExternal (wt.pds.PersistentStoreIfc output)
	throws java.sql.SQLException, wt.pom.DatastoreException {
		super.writeExternal (output);
	}

	public void readExternal (wt.pds.PersistentRetrieveIfc input)
	throws java.sql.SQLException, wt.pom.DatastoreException {
		super.readExternal (input);
	}

	/**
	 * With squelch true the caller reads the superclass data, so nothing is read here. With false
	 * the superclass state is read, which is all this class stores.
	 */
	boolean readVersion2454203546147727912L (java.io.ObjectInput input, long version, boolean squelch)
	    throws java.io.IOException, java.lang.ClassNotFoundException {

	    if (!squelch) {
	    	super .readExternal (input);
	    }
		return true;
	}

	protected boolean readVersion (wt.fv.SiteHostLink obj, java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {
		// notTheBase signifies whether the caller is an instance earlier in the inheritance chain and will coordinate deserialization of the super class

		boolean retVal = true;

		// An exact version match reads directly. Otherwise readOldVersion throws, and the PDS
		// rewrite request below is reached only if it returns.
		if( anExternalizationVersion == 2454203546147727912L)
			return( readVersion2454203546147727912L( input, anExternalizationVersion, notTheBase));

		retVal = readOldVersion( input, anExternalizationVersion, thisClassHasNormalizedSuperClass, notTheBase);
		if ( input instanceof wt.pds.PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return( retVal);

	}

	protected boolean super_readVersion_SiteHostLink (_SiteHostLink obj, java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {

		return( super.readVersion( obj, input, anExternalizationVersion, thisClassHasNormalizedSuperClass, notTheBase));
	}

	/**
	 * The message names both the version found in the stream and the local one.
	 */
	boolean readOldVersion (java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {

		throw new java.io.InvalidClassException( CLASSNAME, "Local class not compatible:" + " stream classdesc externalizationVersionUID=" + anExternalizationVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);

	}

}
