// Stand-in for the platform's BAC identity delegate of workflow templates: the template's name, container name and
// iteration (an element, which names no iteration, gives "-"); the secured identity kept beside it leaves out the name
// of a container the user may not read.
package wt.workflow.definer.bac;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIdentityDelegate;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.handlers.forclasses.WorkflowIXHelper;

public class BACWfTemplateIdentityDelegate implements BACIdentityDelegate {

	@Override
	public String getIdentityFromElement(IxbElement element) throws WTException {
		IxbElement master = element.getElement("WfProcessTemplateMaster");
		if (master == null) {
			return null;
		}
		WTContainerRef container = WorkflowIXHelper.readContainerPath(master);
		return cached(master.getValue("name"), container == null ? null : container.getReferencedContainer(), "-");
	}

	@Override
	public String getIdentityFromObject(Object object) throws WTException {
		if (!(object instanceof WfProcessTemplate)) {
			return null;
		}
		WfProcessTemplate template = (WfProcessTemplate) object;
		return cached(template.getName(), template.getContainer(), template.getIterationIdentifier().getValue());
	}

	private static String cached(String name, WTContainer container, String iteration) throws WTException {
		String identity = message(name, container == null ? null : container.getName(), iteration).getLocalizedMessage(SessionHelper.manager.getServerLocale());
		boolean readable = container != null && AccessControlHelper.manager.hasAccess(container, AccessPermission.READ);
		BACIXBHelper.putSecuredIdentityInCache(identity,
				readable ? identity : message(name, null, iteration).getLocalizedMessage(SessionHelper.manager.getServerLocale()));
		return identity;
	}

	@Override
	public WTMessage getIdentityMessageFromObject(Object object) throws WTException {
		if (!(object instanceof WfProcessTemplate)) {
			return null;
		}
		WfProcessTemplate template = (WfProcessTemplate) object;
		return message(template.getName(), template.getContainerName(), template.getIterationIdentifier().getValue());
	}

	private static WTMessage message(String name, String container, String iteration) {
		return new WTMessage(BACWfTemplateIdentityDelegate.class.getName(), "IDENTITY", new Object[] { name, container, iteration });
	}
}
