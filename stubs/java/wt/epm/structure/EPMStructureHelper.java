// Stand-in for the platform's CAD structure service: navigation of stored links from objects to the
// role named, and from document iterations to the links of their masters' iterations.
package wt.epm.structure;

import java.util.Vector;

import wt.fc.BinaryLink;
import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;

public class EPMStructureHelper {
	public static final EPMStructureHelper service = new EPMStructureHelper();

	/** Whether the role named is role A (the source) of the build links. */
	static boolean isRoleA(String role) {
		return "builtBy".equals(role) || "buildSource".equals(role);
	}

	/** The links of the spec (a query of the link class) whose role A is one of the objects. */
	private static Vector<Object> linksFrom(QueryResult objects, QuerySpec spec) throws WTException {
		Vector<Object> links = new Vector<Object>();
		Vector<Persistable> from = new Vector<Persistable>();
		while (objects.hasMoreElements()) {
			from.add((Persistable) objects.nextElement());
		}
		for (QueryResult qr = PersistenceHelper.manager.find(spec); qr.hasMoreElements();) {
			BinaryLink link = (BinaryLink) qr.nextElement();
			for (Persistable p : from) {
				if (PersistenceHelper.isEquivalent(p, link.getRoleAObject())) {
					links.add(link);
					break;
				}
			}
		}
		return links;
	}

	/** The links (of the spec) from the objects to the role named. */
	public QueryResult navigate(QueryResult objects, Class linkClass, String role, QuerySpec spec, boolean onlyOtherSide) throws WTException {
		return new QueryResult(new ObjectVector(linksFrom(objects, spec)));
	}

	/** Rows [link] of the member links (of the spec) whose using document is one of the objects. */
	public QueryResult navigateMasterToIteration(QueryResult objects, Class linkClass, QuerySpec spec, boolean onlyOtherSide, Object configSpec)
			throws WTException {
		Vector<Object> rows = new Vector<Object>();
		for (Object link : linksFrom(objects, spec)) {
			rows.add(new Persistable[] { (Persistable) link });
		}
		return new QueryResult(new ObjectVector(rows));
	}
}
