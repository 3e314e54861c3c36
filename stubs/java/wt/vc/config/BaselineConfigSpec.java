// Stand-in for the platform's baseline configuration specification: selects the iterations a baseline holds (its BaselineMember links).
package wt.vc.config;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.baseline.Baseline;
import wt.vc.baseline.BaselineMember;

public class BaselineConfigSpec implements ConfigSpec {
	private static final long serialVersionUID = 1L;

	private ObjectReference baselineReference;

	public static BaselineConfigSpec newBaselineConfigSpec(Baseline baseline) {
		BaselineConfigSpec spec = new BaselineConfigSpec();
		try {
			spec.baselineReference = baseline == null ? null : ObjectReference.newObjectReference(baseline);
		} catch (WTException e) {
			throw new wt.util.WTRuntimeException(e);
		}
		return spec;
	}

	public Baseline getBaseline() {
		return baselineReference == null ? null : (Baseline) baselineReference.getObject();
	}

	private long[] memberIds() throws WTException {
		List<Long> ids = new ArrayList<>();
		if (baselineReference != null) {
			QuerySpec qs = new QuerySpec(BaselineMember.class);
			qs.appendWhere(new SearchCondition(BaselineMember.class, "roleAObjectRef.key", SearchCondition.EQUAL, baselineReference.getKey()),
					new int[] { 0 });
			for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
				ids.add(((BaselineMember) qr.nextElement()).getRoleBObjectId().getId());
			}
		}
		long[] result = new long[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}

	/** Narrows the query to the iterations the baseline holds. */
	@Override
	public QuerySpec appendSearchCriteria(QuerySpec searchCriteria) throws WTException, QueryException {
		if (searchCriteria.getConditionCount() > 0) {
			searchCriteria.appendAnd();
		}
		searchCriteria.appendWhere(new SearchCondition(searchCriteria.getClassAt(0), "thePersistInfo.theObjectIdentifier.id", memberIds(), true),
				new int[] { 0 });
		return searchCriteria;
	}

	/** Keeps the results the baseline holds. */
	@Override
	public QueryResult process(QueryResult results) throws WTException {
		long[] ids = memberIds();
		java.util.Vector kept = new java.util.Vector();
		while (results.hasMoreElements()) {
			Object o = results.nextElement();
			if (o instanceof wt.fc.Persistable) {
				long id = PersistenceHelper.getObjectIdentifier((wt.fc.Persistable) o).getId();
				for (long member : ids) {
					if (member == id) {
						kept.add(o);
						break;
					}
				}
			}
		}
		return new QueryResult(new ObjectVector(kept));
	}

	@Override
	public Object getRelationalConfigSpec() throws WTException {
		return null;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(baselineReference);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		baselineReference = (ObjectReference) in.readObject();
	}
}
