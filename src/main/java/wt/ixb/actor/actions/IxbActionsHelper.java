package wt.ixb.actor.actions;

import java.util.Locale;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

import wt.facade.ixb.IxbDocument;
import wt.ixb.clientAccess.ActorInfo;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.util.ActorHelper;
import wt.util.WTException;

/** Import actions: their display names, and the actions an XSL policy writes into a document. */
public class IxbActionsHelper {

	/** The display name of the registered action; the action name itself when it is not registered. */
	public static String getActorDisplayName(String actionName) throws WTException {
		for (ActorInfo info : ActorHelper.getListOfActors(Locale.getDefault())) {
			if (info.getActorName().equals(actionName) && info.getDisplayName() != null) {
				return info.getDisplayName();
			}
		}
		return actionName;
	}

	/** The document transformed by the policy (which sets each object's actionInfo). */
	public static IxbDocument writeActionAndParametersToFileXML(IxbDocument doc, Source xslPolicy) throws WTException {
		try {
			DOMResult result = new DOMResult();
			TransformerFactory.newInstance().newTransformer(xslPolicy).transform(new DOMSource(doc.getDom()), result);
			return IxbHelper.newIxbDocument(((Document) result.getNode()).getDocumentElement());
		} catch (TransformerException e) {
			throw new WTException(e);
		}
	}
}
