// Stand-in for the platform's version reference: refers to a version (branch) of an iterated object,
// which resolves to the version's latest stored iteration.
package wt.vc;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.util.WTException;

public class VersionReference implements wt.fc.WTReference {
	private static final long serialVersionUID = 1L;

	private VersionForeignKey key;
	private transient Iterated object;

	public static VersionReference newVersionReference(Iterated iteration) {
		VersionReference ref = new VersionReference();
		ref.key = new VersionForeignKey(iteration.getMaster() == null ? null : iteration.getMaster().getClass().getName(),
				iteration.getIterationInfo().getBranchId());
		return ref;
	}

	@Override
	public VersionForeignKey getKey() {
		return key;
	}

	@Override
	public Persistable getObject() {
		if (object != null) {
			return object;
		}
		try {
			wt.query.QuerySpec qs = new wt.query.QuerySpec(Iterated.class);
			qs.appendWhere(new wt.query.SearchCondition(Iterated.class, "iterationInfo.branchId", wt.query.SearchCondition.EQUAL, key.getBranchId()),
					new int[] { 0 });
			qs.appendAnd();
			qs.appendWhere(new wt.query.SearchCondition(Iterated.class, "iterationInfo.latest", wt.query.SearchCondition.IS_TRUE), new int[] { 0 });
			QueryResult latest = wt.fc.PersistenceHelper.manager.find(qs);
			object = latest.hasMoreElements() ? (Iterated) latest.nextElement() : null;
		} catch (WTException e) {
			throw new wt.util.WTRuntimeException(e);
		}
		return object;
	}

	@Override
	public Class getReferencedClass() {
		return getObject() == null ? null : getObject().getClass();
	}

	@Override
	public void refresh() throws WTException {
		object = null;
		getObject();
	}

	@Override
	public boolean isInflated() {
		return object != null;
	}
}
