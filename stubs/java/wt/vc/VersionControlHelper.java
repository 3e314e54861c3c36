// Stand-in for the platform's version control helper: an iteration's predecessor is the one its
// iteration info refers to.
package wt.vc;

import wt.fc.ObjectReference;
import wt.util.WTException;

public class VersionControlHelper {
	public static final VersionControlService service = new VersionControlService() {
		@Override
		public Iterated predecessorOf(Iterated iteration) throws WTException {
			ObjectReference ref = iteration.getIterationInfo() == null ? null
					: iteration.getIterationInfo().getPredecessor();
			return ref == null ? null : (Iterated) ref.getObject();
		}

		@Override
		public wt.fc.QueryResult allIterationsFrom(Iterated iteration) throws WTException {
			java.util.Vector<Object> found = new java.util.Vector<>();
			for (Iterated i = iteration; i != null; i = predecessorOf(i)) {
				found.add(i);
			}
			return new wt.fc.QueryResult(new wt.fc.ObjectVector(found));
		}

		@Override
		public wt.fc.QueryResult allIterationsOf(wt.fc.collections.WTCollection masters, boolean latestOnly) throws WTException {
			java.util.Vector<Object> found = new java.util.Vector<>();
			for (java.util.Iterator it = masters.persistableIterator(); it.hasNext();) {
				for (wt.fc.QueryResult qr = allIterationsOf((Mastered) it.next()); qr.hasMoreElements();) {
					Iterated i = (Iterated) qr.nextElement();
					if (!latestOnly || i.isLatestIteration()) {
						found.add(i);
					}
				}
			}
			return new wt.fc.QueryResult(new wt.fc.ObjectVector(found));
		}

		@Override
		public wt.fc.QueryResult allIterationsOf(Mastered master) throws WTException {
			wt.fc.QueryResult all = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(Iterated.class));
			java.util.Vector<Object> found = new java.util.Vector<>();
			while (all.hasMoreElements()) {
				Iterated i = (Iterated) all.nextElement();
				if (i.getMaster() != null && wt.fc.PersistenceHelper.isEquivalent(i.getMaster(), master)) {
					found.add(i);
				}
			}
			return new wt.fc.QueryResult(new wt.fc.ObjectVector(found));
		}

		@Override
		public wt.fc.QueryResult allVersionsOf(Mastered master) throws WTException {
			wt.fc.QueryResult all = allIterationsOf(master);
			java.util.Vector<Object> found = new java.util.Vector<>();
			while (all.hasMoreElements()) {
				Iterated i = (Iterated) all.nextElement();
				if (i.isLatestIteration()) {
					found.add(i);
				}
			}
			return new wt.fc.QueryResult(new wt.fc.ObjectVector(found));
		}

		@Override
		public Iterated getLatestIteration(Iterated iteration, boolean includeMarkedForDelete) throws WTException {
			if (iteration.isLatestIteration()) {
				return iteration;
			}
			wt.fc.QueryResult all = allIterationsOf(iteration.getMaster());
			while (all.hasMoreElements()) {
				Iterated i = (Iterated) all.nextElement();
				if (i.isLatestIteration() && i.getIterationInfo().getBranchId() == iteration.getIterationInfo().getBranchId()) {
					return i;
				}
			}
			return iteration;
		}

		@Override
		public wt.fc.QueryResult iterationsOf(wt.fc.collections.WTCollection iterations, Class iterationClass, boolean includeSubclasses)
				throws WTException {
			java.util.Set<Long> branches = new java.util.HashSet<>();
			for (java.util.Iterator it = iterations.persistableIterator(); it.hasNext();) {
				branches.add(((Iterated) it.next()).getIterationInfo().getBranchId());
			}
			wt.query.QuerySpec qs = new wt.query.QuerySpec(iterationClass);
			qs.setDescendantsIncluded(includeSubclasses, 0);
			qs.appendWhere(new wt.query.SearchCondition(iterationClass, "iterationInfo.branchId",
					branches.stream().mapToLong(Long::longValue).toArray()), new int[] { 0 });
			return wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		}
	};

	public static Iterated getLatestIteration(Iterated iteration, boolean includeMarkedForDelete) throws WTException {
		return service.getLatestIteration(iteration, includeMarkedForDelete);
	}

	public static VersionIdentifier getVersionIdentifier(Versioned versioned) {
		return versioned.getVersionIdentifier();
	}

	/** The condition on the latest-iteration flag of the class's iterations. */
	public static wt.query.SearchCondition getSearchCondition(Class iteratedClass, boolean latest) {
		return new wt.query.SearchCondition(iteratedClass, "iterationInfo.latest", "=", latest);
	}

	/** A reference to the iteration's predecessor; its key is null when there is none. */
	public static ObjectReference getPredecessor(Iterated iteration) {
		ObjectReference ref = iteration.getIterationInfo() == null ? null : iteration.getIterationInfo().getPredecessor();
		return ref == null ? new ObjectReference() : ref;
	}

	public static void setPredecessor(Iterated iteration, ObjectReference predecessor) {
		iteration.getIterationInfo().setPredecessor(predecessor == null || predecessor.getKey() == null ? null : predecessor);
	}

	/** A reference to the version this one was derived from; its key is null when there is none. */
	public static ObjectReference getDerivedFrom(Versioned version) {
		ObjectReference ref = version.getVersionInfo() == null ? null : version.getVersionInfo().getDerivedFrom();
		return ref == null ? new ObjectReference() : ref;
	}

	public static void setDerivedFrom(Versioned version, ObjectReference derivedFrom) {
		version.getVersionInfo().setDerivedFrom(derivedFrom == null || derivedFrom.getKey() == null ? null : derivedFrom);
	}

	/** The branch of the iteration (all iterations of one version share it). */
	public static long getBranchIdentifier(Iterated iteration) {
		return iteration.getIterationInfo().getBranchId();
	}

	public static void setIterationIdentifier(Iterated iteration, IterationIdentifier identifier) throws wt.util.WTPropertyVetoException {
		iteration.getIterationInfo().setIdentifier(identifier.getValue());
	}

	public static boolean isLatestIteration(Iterated iteration) {
		return iteration.isLatestIteration();
	}
}
