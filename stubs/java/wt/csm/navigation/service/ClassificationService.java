// Stand-in for the classification module's navigation service.
package wt.csm.navigation.service;

import java.rmi.RemoteException;

import wt.csm.navigation.litenavigation.ClassificationNodeDefaultView;
import wt.csm.navigation.litenavigation.ClassificationNodeNodeView;
import wt.util.WTException;

/**
 * Navigation contract: a node view's children and its full view.
 */
public interface ClassificationService {
	ClassificationNodeNodeView[] getClassificationNodeChildren(ClassificationNodeNodeView parent) throws RemoteException, WTException;

	ClassificationNodeDefaultView getClassificationNodeDefaultView(ClassificationNodeNodeView view) throws RemoteException, WTException;
}
