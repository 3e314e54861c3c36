// Stand-in for the platform's part baseline configuration specification: selects the iterations
// that a baseline holds.
package wt.part;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.ObjectMappable;
import wt.fc.ObjectReference;
import wt.fc.QueryResult;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baseline;
import wt.vc.config.ConfigSpec;

public class WTPartBaselineConfigSpec implements ConfigSpec, ObjectMappable {
	private static final long serialVersionUID = 1L;
	private static final String BASELINE_REF = "baselineRef";

	private ObjectReference baselineRef;

	protected void initialize(Baseline baseline) throws WTPropertyVetoException {
		try {
			baselineRef = ObjectReference.newObjectReference(baseline);
		} catch (WTException e) {
			throw new WTPropertyVetoException(e);
		}
	}

	public ObjectReference getBaselineRef() {
		return baselineRef;
	}

	/**
	 * Returns the query unchanged in this stub, while the platform's baseline config spec limits
	 * it to the iterations the baseline holds.
	 */
	@Override
	public QuerySpec appendSearchCriteria(QuerySpec searchCriteria) throws WTException, QueryException {
		return searchCriteria;
	}

	/**
	 * Passes the results through untouched here; the platform's version keeps only the baseline's
	 * iterations.
	 */
	@Override
	public QueryResult process(QueryResult results) throws WTException {
		return results;
	}

	@Override
	public Object getRelationalConfigSpec() throws WTException {
		return this;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(baselineRef);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		baselineRef = (ObjectReference) input.readObject();
	}

	@Override
	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException {
		store.writeObject(BASELINE_REF, baselineRef, ObjectReference.class, true);
	}

	@Override
	public void readExternal(PersistentRetrieveIfc retriever) throws SQLException, DatastoreException {
		baselineRef = (ObjectReference) retriever.readObject(BASELINE_REF, baselineRef, ObjectReference.class, true);
	}

	protected boolean readVersion(WTPartBaselineConfigSpec source, ObjectInput input, long version, boolean readingPersistentBase,
			boolean readingObjectBase) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(getClass().getName(), "Local class not compatible: stream version " + version);
	}
}
