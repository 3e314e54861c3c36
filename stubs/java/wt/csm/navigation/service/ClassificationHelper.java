// Stand-in for the classification module's helper: the navigation service over the stored nodes.
package wt.csm.navigation.service;

import java.util.ArrayList;
import java.util.List;

import wt.csm.navigation.ClassificationNode;
import wt.csm.navigation.litenavigation.ClassificationNodeDefaultView;
import wt.csm.navigation.litenavigation.ClassificationNodeNodeView;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;

/**
 * Lists children by loading every stored node and keeping those whose parent reference equals the
 * view's node reference; the default view wraps the node that reference resolves to.
 */
public class ClassificationHelper {
	public static final ClassificationService service = new ClassificationService() {
		@Override
		public ClassificationNodeNodeView[] getClassificationNodeChildren(ClassificationNodeNodeView parent) throws WTException {
			QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(ClassificationNode.class));
			List<ClassificationNodeNodeView> children = new ArrayList<>();
			while (qr.hasMoreElements()) {
				ClassificationNode node = (ClassificationNode) qr.nextElement();
				if (node.getParentReference() != null && node.getParentReference().equals(parent.getNodeReference())) {
					children.add(new ClassificationNodeNodeView(node));
				}
			}
			return children.toArray(new ClassificationNodeNodeView[0]);
		}

		@Override
		public ClassificationNodeDefaultView getClassificationNodeDefaultView(ClassificationNodeNodeView view) throws WTException {
			return new ClassificationNodeDefaultView((ClassificationNode) view.getNodeReference().getObject());
		}
	};
}
