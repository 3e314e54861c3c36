/*
 * Holds the persistent fields of the index status row of one object in one core. Each field has a
 * constant with its name for queries, a getter, and a setter that only assigns.
 * StandardIndexServiceDelegate finds a row by INDEXED_OBJECT and CORE_NAME, sets the id, core,
 * ufid, status, batch and error text, and then updates or inserts the row. It also selects rows by
 * STATUS to re-index objects whose indexing completed.
 */
package wt.index;

import wt.util.WTPropertyVetoException;

/**
 * Persistent base of IndexStatus: the indexed object's id, the indexers, status, batch, request,
 * verification flag, core, ufid and error text of one object's indexing in one core.
 */
public abstract class _IndexStatus extends wt.fc.WTObject implements java.io.Externalizable {
	static final long serialVersionUID = 1;
	static final String CLASSNAME = IndexStatus.class.getName();

	/**
	 * Each constant holds its field's name and is what SearchCondition receives to refer to that
	 * attribute.
	 */
	public static final String INDEXED_OBJECT = "indexedObject";
	/**
	 * This is the numeric object id of the indexed object, not a reference; a row is matched to
	 * its object by this id together with coreName.
	 */
	long indexedObject;
	public long getIndexedObject() {
		return indexedObject;
	}
	public void setIndexedObject(long _indexedObject) throws WTPropertyVetoException {
		indexedObject = _indexedObject;
	}

	public static final String INDEXER_SET = "indexerSet";
	IndexerSet indexerSet;
	public IndexerSet getIndexerSet() {
		return indexerSet;
	}
	public void setIndexerSet(IndexerSet _indexerSet) {
		indexerSet = _indexerSet;
	}

	public static final String STATUS = "status";
	String status;
	public String getStatus() {
		return status;
	}
	public void setStatus(String _status) throws WTPropertyVetoException {
		status = _status;
	}

	public static final String BATCH_ID = "batchId";
	String batchId;
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String _batchId) throws WTPropertyVetoException {
		batchId = _batchId;
	}

	public static final String INDEX_REQUEST_ID = "indexRequestId";
	long indexRequestId;
	public long getIndexRequestId() {
		return indexRequestId;
	}
	public void setIndexRequestId(long _indexRequestId) throws WTPropertyVetoException {
		indexRequestId = _indexRequestId;
	}

	public static final String VERIFIED = "verified";
	boolean verified;
	public boolean isVerified() {
		return verified;
	}
	public void setVerified(boolean _verified) throws WTPropertyVetoException {
		verified = _verified;
	}

	public static final String CORE_NAME = "coreName";
	String coreName;
	public String getCoreName() {
		return coreName;
	}
	public void setCoreName(String _coreName) throws WTPropertyVetoException {
		coreName = _coreName;
	}

	public static final String UFID = "ufid";
	/**
	 * This is the reference string of the indexed object; indexAffectedObjects turns it back into
	 * the object.
	 */
	String ufid;
	public String getUfid() {
		return ufid;
	}
	public void setUfid(String _ufid) throws WTPropertyVetoException {
		ufid = _ufid;
	}

	public static final String ERROR_DESC = "errorDesc";
	/**
	 * updateIndexerSet sets this to the string of the caught exception on failure and to null on
	 * success.
	 */
	String errorDesc;
	public String getErrorDesc() {
		return errorDesc;
	}
	public void setErrorDesc(String _errorDesc) throws WTPropertyVetoException {
		errorDesc = _errorDesc;
	}

	public String getConceptualClassname() {
		return CLASSNAME;
	}
}
