/*
 * Exports an AdHocAclSpec as its object identifier plus one WTAclEntry element per role, each
 * holding the role name and a nested list of that role's permissions. Import reads those entries
 * back and sets each role's permission vector on the target object in place. Export and import
 * share the tag names WTAclEntry, accessRole, permissions and permission, so renaming a tag on one
 * side breaks the round trip.
 */
package wt.lifecycle.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.access.AccessPermission;
import wt.access.AdHocAclSpec;
import wt.facade.ixb.IxbElement;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.log4j.LogR;
import wt.project.Role;
import wt.util.WTException;

/**
 * This class is an attribute handler for exporting/importing a single AdHocAclSpec object.
 * 
 */
@ExportableType(handlerType = "Attribute", className = AdHocAclSpec.class, 
                 generateCode = true, rootTag = "IXAdHocAclSpec")

public class ExpImpForAdHocAclSpecAttr extends _ExpImpForAdHocAclSpecAttr
{
	private static final String CLASSNAME = ExpImpForAdHocAclSpecAttr.class.getName();
	private static Logger logger = LogR.getLogger(CLASSNAME);

	@Override
	public void exportAttribute(Object obj, IxbElement element, Exporter expCtx) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttributes", "Begin");
		AdHocAclSpec adHocAclSpec = (AdHocAclSpec) obj;
		element.addValue("ObjectID/localId",
				adHocAclSpec.getPersistInfo().getObjectIdentifier()
						.toString());

		// Roles and permissions are read separately: the spec yields its roles, and each role's
		// permissions are fetched by role.
		Enumeration rolesEnum = adHocAclSpec.getRoles();
		Role iRole;
		Enumeration permissionsEnum = null;

		while (rolesEnum.hasMoreElements()) {
			iRole = (Role) rolesEnum.nextElement();
			permissionsEnum = adHocAclSpec.getRolePermissions(iRole);

			// A WTAclEntry and a permissions child are written for every role, even one with no
			// permissions, which leaves the permissions element empty.
			IxbElement iElement = element.addElement("WTAclEntry");
			iElement.addValue("accessRole", iRole.toString());
			IxbElement pElement = iElement.addElement("permissions");
			// Each permission becomes its own value through toString; a role holding two
			// permissions yields two permission values.
			while (permissionsEnum.hasMoreElements()) {
				pElement.addValue("permission", ((AccessPermission) permissionsEnum
						.nextElement()).toString());
			}
		}

		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttribute", "End");
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void importAttributeBatch(List<IxbHndHelper.ElementObjectPair> attributeElementObjectPairs, Importer impCtx) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME,
				"importAttributeBatch", "Begin");
		
		for (IxbHndHelper.ElementObjectPair pair : attributeElementObjectPairs) 
		{
			AdHocAclSpec adHocAclSpec = (AdHocAclSpec) pair.object;
			
			Enumeration aclEnum = pair.element.getElements("WTAclEntry");
	        
		    while(aclEnum.hasMoreElements())
		    {
		        IxbElement aclEntry = (IxbElement)aclEnum.nextElement();
		        // The role string written by export through toString is turned back into a Role
		        // here, so the two forms must match.
		        Role role = Role.toRole(aclEntry.getValue("accessRole"));
	        
		        // This expects every entry to contain a permissions element, which export always
		        // writes.
		        Enumeration permissionEnum = aclEntry.getElement("permissions").getValues("permission");	        
		        Vector perVec = new Vector();   
                while(permissionEnum.hasMoreElements())
	            {
                  perVec.add(AccessPermission.toAccessPermission((String)permissionEnum.nextElement()));
	            }
                // The role's permissions are set once per entry, with the full vector built from
                // that entry.
                adHocAclSpec.setRolePermissions(role, perVec);
		    }
	    }
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAttributeBatch", "End");
	}
}
