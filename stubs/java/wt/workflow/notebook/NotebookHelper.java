// Stand-in for the platform's notebook helper: the notebooks of a subject are the stored notebooks that reference it.
package wt.workflow.notebook;

import java.util.Enumeration;
import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class NotebookHelper {
	public static final NotebookService service = new NotebookService();

	public static class NotebookService {
		public Enumeration getNotebooks(SubjectOfNotebook subject) throws WTException {
			QuerySpec qs = new QuerySpec(Notebook.class);
			qs.appendWhere(new SearchCondition(Notebook.class, "subjectReference.key", SearchCondition.EQUAL,
					PersistenceHelper.getObjectIdentifier(subject)), new int[] { 0 });
			Vector<Object> notebooks = new Vector<>();
			for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
				notebooks.add(qr.nextElement());
			}
			return notebooks.elements();
		}
	}
}
