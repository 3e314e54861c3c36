// Stand-in for the platform's import/export handler of principal references: a reference is written as a WTPrincipalReference
// element (a user's name, a group's groupName and groupType) and read back as the reference of the principal of that name in this
// system, or null when there is none (principals are not created here).
package wt.org.ixb.handlers.forattributes;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

public class ExpImpForWTPrincipalReferenceAttr extends AttributeExporterImporterTemplate {
	@Override
	public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {
		WTPrincipal principal = ((WTPrincipalReference) object).getPrincipal();
		IxbElement reference = element.addElement("WTPrincipalReference");
		if (principal instanceof WTGroup) {
			reference.addValue("groupName", principal.getName());
			reference.addValue("groupType", principal.getClass().getName());
		} else {
			reference.addValue("name", principal.getName());
		}
	}

	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		String name = element.getValue("name");
		String groupName = element.getValue("groupName");
		WTPrincipal principal = name != null ? OrganizationServicesHelper.manager.getPrincipal(name)
				: groupName != null ? OrganizationServicesHelper.manager.getGroup(groupName) : null;
		return principal == null ? null : WTPrincipalReference.newWTPrincipalReference(principal);
	}
}
