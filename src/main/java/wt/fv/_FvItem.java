/*
 * Holds the size, quarantine flag and stream identifier of a stored item and moves them through
 * two serialization paths: a Java stream form headed by a version number, and a named-column form
 * for the persistent store. writeExternal writes the version, then the superclass state, then this
 * class's fields. readExternal reads the version back and hands it to readVersion, which picks the
 * reader for that version or else calls readOldVersion. Reader and writer must keep the same field
 * order, and both skip the two size fields when the stream is a PDS stream.
 */
package wt.fv;

import wt.fc.EvolvableHelper;

public abstract class _FvItem extends StoredItem
	implements wt.content.Streamed, wt.fv.Replicatable, java.io.Externalizable
{
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.fv.fvResource";

	/**
	 * The name of the class that implements this persistable.
	 **/
	static final String CLASSNAME = FvItem.class.getName();

	/**
	 * Like dbFileSize, this is carried only in the Java stream form, and only on non-PDS streams;
	 * the column form in writeExternal(PersistentStoreIfc) saves just quarantined and streamId.
	 */
	long fileSize;
	public long getFileSize () {
		return fileSize;
	}

	public void setFileSize (long _fileSize) {
		fileSize = _fileSize;
	}

	boolean quarantined = false;

	/**
	 * @return boolean
	 */
	public boolean isQuarantined () {
		return quarantined;
	}

	/**
	 * @param _quarantined
	 */
	public void setQuarantined (boolean _quarantined)
		throws wt.util.WTPropertyVetoException
	{
		quarantinedValidate (_quarantined);
		quarantined = _quarantined;
	}

	/**
	 * Validation hook run before the flag is set; it is empty here, so setQuarantined accepts both
	 * values in this class.
	 */
	void quarantinedValidate(boolean _quarantined)
		throws wt.util.WTPropertyVetoException {
	}

	long dbFileSize;
	public long getDbFileSize () {
		return dbFileSize;
	}
	public void setDbFileSize (long _dbFileSize) {
		dbFileSize = _dbFileSize;
	}

	long streamId;
	public long getStreamId () {
		return streamId;
	}
	public void setStreamId (long _streamId) {
		streamId = _streamId;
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
	 * Written first in each Java-stream record and compared on read to pick the matching reader.
	 */
	public final static long EXTERNALIZATION_VERSION_UID = 6450052307845684539L;

	/**
	 * The order is version, superclass state, quarantined, streamId, then dbFileSize and fileSize
	 * for non-PDS streams only; readVersion6450052307845684539L must read the same sequence or
	 * every later value is misread.
	 */
	public void writeExternal (java.io.ObjectOutput output) throws java.io.IOException {
	    output.writeLong (EXTERNALIZATION_VERSION_UID);
		super.writeExternal (output);

		output.writeBoolean (quarantined);

		output.writeLong (streamId);
		if (!(output instanceof wt.pds.PDSObjectOutput)) {
			output.writeLong (dbFileSize);
			output.writeLong (fileSize);
		}
	}

	protected void super_writeExternal_FvItem (java.io.ObjectOutput output) throws java.io.IOException {
		super.writeExternal (output);
	}

	/**
	 * Consumes the version long before dispatch; passing false for notTheBase makes the chosen
	 * reader also read the superclass state.
	 */
	public void readExternal (java.io.ObjectInput input)
	throws java.io.IOException, java.lang.ClassNotFoundException {
		long version = input.readLong ();
		readVersion ((FvItem) this, input, version,
			         false, false);
	}

	protected void super_readExternal_FvItem (java.io.ObjectInput input)
	throws java.io.IOException, java.lang.ClassNotFoundException {
		super.readExternal (input);
	}

	public void writeExternal (wt.pds.PersistentStoreIfc output)
	throws java.sql.SQLException, wt.pom.DatastoreException {
		super.writeExternal (output);
		output.setBoolean ("quarantined", quarantined);
		output.setLong ("streamId", streamId);
	}

	public void readExternal (wt.pds.PersistentRetrieveIfc input)
	throws java.sql.SQLException, wt.pom.DatastoreException {
		super.readExternal (input);
		quarantined = input.getBoolean ("quarantined");
		streamId = input.getLong ("streamId");
	}

	/**
	 * squelch carries notTheBase: when it is true the caller handles the superclass data and only
	 * this class's fields are read. The PDS test mirrors writeExternal, so the size fields stay
	 * untouched on PDS streams.
	 */
	boolean readVersion6450052307845684539L (java.io.ObjectInput input, long version, boolean squelch)
	    throws java.io.IOException, java.lang.ClassNotFoundException {

	    if (!squelch) {
	    	super .readExternal (input);
	    }
		quarantined = input.readBoolean ();
		streamId = input.readLong ();
		if (!(input instanceof wt.pds.PDSObjectInput)) {
			dbFileSize = input.readLong ();
			fileSize = input.readLong ();
		}
		return true;
	}

	protected boolean readVersion (wt.fv.FvItem obj, java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {
		// notTheBase signifies whether the caller is an instance earlier in the inheritance chain and will coordinate deserialization of the super class

		boolean retVal = true;

		// An exact version match reads the current layout. Other values go to readOldVersion,
		// which throws in this class, so the PDS rewrite request below runs only if that method
		// returns.
		if( anExternalizationVersion == 6450052307845684539L)
			return( readVersion6450052307845684539L( input, anExternalizationVersion, notTheBase));

		if( anExternalizationVersion == 6450052307845684539L)
			return( ((FvItem) this).readVersion6450052307845684539L( input, anExternalizationVersion, notTheBase));

		retVal = readOldVersion( input, anExternalizationVersion, thisClassHasNormalizedSuperClass, notTheBase);
		if ( input instanceof wt.pds.PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return( retVal);

	}

	protected boolean super_readVersion_FvItem (_FvItem obj, java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {

		return( super.readVersion( obj, input, anExternalizationVersion, thisClassHasNormalizedSuperClass, notTheBase));
	}

	boolean readOldVersion (java.io.ObjectInput input, long anExternalizationVersion, boolean thisClassHasNormalizedSuperClass, boolean notTheBase)
		throws java.io.IOException, java.lang.ClassNotFoundException {

		throw new java.io.InvalidClassException( CLASSNAME, "Local class not compatible:" + " stream classdesc externalizationVersionUID=" + anExternalizationVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);

	}

}
