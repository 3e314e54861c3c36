// Stand-in for the platform's navigation statements: the objects linked to a source in a role.
package wt.pds;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;

public class NavigateUtil {
	/** A statement whose rows are the objects in the role of the links of linkClass held by source (or the links, when not onlyOtherSide). */
	public static StatementSpec createQuerySpec(Persistable source, String role, Class linkClass, boolean onlyOtherSide) throws WTException {
		return new Navigation(source, role, linkClass, null, onlyOtherSide);
	}

	public static StatementSpec createQuerySpec(Persistable source, String role, QuerySpec linkSpec, boolean onlyOtherSide) throws WTException {
		return new Navigation(source, role, null, linkSpec, onlyOtherSide);
	}

	private static final class Navigation implements StatementSpec {
		private static final long serialVersionUID = 1L;
		private final Persistable source;
		private final String role;
		private final Class linkClass;
		private final QuerySpec linkSpec;
		private final boolean onlyOtherSide;

		Navigation(Persistable source, String role, Class linkClass, QuerySpec linkSpec, boolean onlyOtherSide) {
			this.source = source;
			this.role = role;
			this.linkClass = linkClass;
			this.linkSpec = linkSpec;
			this.onlyOtherSide = onlyOtherSide;
		}

		@Override
		public List<Object[]> evaluate() throws QueryException {
			try {
				QueryResult qr = linkSpec != null ? PersistenceHelper.manager.navigate(source, role, linkSpec, onlyOtherSide)
						: PersistenceHelper.manager.navigate(source, role, linkClass, onlyOtherSide);
				List<Object[]> rows = new ArrayList<>();
				while (qr.hasMoreElements()) {
					rows.add(new Object[] { qr.nextElement() });
				}
				return rows;
			} catch (QueryException e) {
				throw e;
			} catch (WTException e) {
				throw new QueryException(e);
			}
		}

		@Override
		public boolean isSingleSelect() {
			return true;
		}

		@Override
		public Object clone() {
			return this;
		}
	}
}
