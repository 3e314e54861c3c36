/*
 * Writes a phase template into an XML element on export and rebuilds it from that element on
 * import, including its role assignments, ad hoc access specs and default criteria. Export writes
 * plain values, nested workflow elements and a roles tree, then one child element per ACL spec and
 * per criterion found by navigating links; import reads the same tags back. Import sets values and
 * roles on the object it is passed, stores the specs and criteria, then stores the template, then
 * creates the link objects that join them. For bulk access control imports,
 * checkConflictForAttributeBatch checks roles, principals, actor roles, series selector, state and
 * workflows in advance and records conflicts instead of failing.
 */
package wt.lifecycle.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import wt.access.AdHocAclSpec;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.identity.IdentityFactory;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.lifecycle.AdHocAclLink;
import wt.lifecycle.Criterion;
import wt.lifecycle.DefaultCriterion;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.LoadLifeCycle;
import wt.lifecycle.PhaseTemplate;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.WTPrincipalReference;
import wt.org.ixb.handlers.forattributes.ExpImpForWTPrincipalReferenceAttr;
import wt.project.ActorRole;
import wt.project.Role;
import wt.series.SeriesRangeSelector;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.workflow.handlers.forclasses.WorkflowIXHelper;

/**
 * Export/Import PhaseTemplate
 */
@ExportableType(handlerType = "Attribute", className = PhaseTemplate.class, generateCode = true, rootTag = "PhaseTemplate")
public class ExpImpForPhaseTemplateAttr extends _ExpImpForPhaseTemplateAttr
{
	/**
	 * Serves as the logger name and as the class label in every begin/end trace call below.
	 */
	private static final String CLASSNAME = ExpImpForPhaseTemplateAttr.class
			.getName();

	private static Logger logger = LogR
			.getLogger(ExpImpForPhaseTemplateAttr.CLASSNAME);

	/**
	 * The template must already be persisted, because its object identifier is written as
	 * ObjectID/localId. Child elements are written in a fixed set of tags that importAttribute and
	 * checkConflictsForBAC read back by name.
	 */
	@Override
	public void exportAttribute(Object object, IxbElement xmlElement,
			Exporter exporter) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttribute", "Begin");	
		PhaseTemplate obj = ((PhaseTemplate) object);
		xmlElement.addValue("ObjectID/localId", obj.getPersistInfo()
				.getObjectIdentifier().toString());

		xmlElement.addValue("name", obj.getName());
		xmlElement.addValue("phaseState", obj.getPhaseState().toString());
		
		// export phaseWorkflowId
		if( obj.getPhaseWorkflowId()!=null)
		{
			// A workflow is written by local id, name and container path, which is the information
			// WorkflowIXHelper.getContainerTemplateByInfo uses on import to find it again; when
			// the template has no workflow, no element is written and import leaves the reference
			// unset.
			IxbElement phaseWorkFlowElement = xmlElement.addElement("phaseWorkFlow");
			phaseWorkFlowElement.addValue("ObjectID/localId", obj.getPhaseWorkflowId().getPersistInfo()
					.getObjectIdentifier().getStringValue());
			phaseWorkFlowElement.addValue("name", obj.getPhaseWorkflowId().getName());
			phaseWorkFlowElement.addValue("objectContainerPath", IxbHndHelper
					.getPathOfContainer(obj.getPhaseWorkflowId().getProcessTemplate().getContainerReference()));
			
		}
		// export gateWorkflowId
		if( obj.getGateWorkflowId()!=null)
		{
			IxbElement gateWorkFlowElement = xmlElement.addElement("gateWorkFlow");
			gateWorkFlowElement.addValue("ObjectID/localId", obj.getGateWorkflowId().getPersistInfo()
					.getObjectIdentifier().getStringValue());
			gateWorkFlowElement.addValue("name", obj.getGateWorkflowId().getName());
			gateWorkFlowElement.addValue("objectContainerPath", IxbHndHelper
					.getPathOfContainer(obj.getGateWorkflowId().getProcessTemplate().getContainerReference()));
			
		}

		// An empty string stands for no selector, and both import and the conflict check test for
		// exactly "" before converting, so this value must always be present.
		xmlElement.addValue("seriesSelector", obj.getSeriesSelector() != null ? IdentityFactory.getDisplayIdentifier(
				obj.getSeriesSelector()).toString() : "");

		/* final phase */
		xmlElement.addValue("finalPhase", obj.isFinalPhase());

		/* RoleHolders */
		IxbElement rolesElement = xmlElement.addElement("roles");

		WTHashSet roleHolders = null;
		/* Export Roles with WTPrincipalReferences */
		for (Enumeration roleEnums = obj.getRoles(); roleEnums
				.hasMoreElements();)
		{
			// Each role becomes one phaseTemplateRole element whose roleId is the role's string
			// form, which Role.toRole converts back on import. A RoleHolder child is created even
			// when the role has no principals; setRolePrincipals turns such an empty holder into
			// addPrincipal(role, null), so the role itself survives the round trip.
			Role role = (Role) roleEnums.nextElement();
			IxbElement roleElement = rolesElement
					.addElement("phaseTemplateRole");
			roleElement.addValue("roleId", role.toString());
			IxbElement roleHolderElement = roleElement
					.addElement("RoleHolder");
			for (Enumeration principalEnums = obj.getPrincipals(role); principalEnums
					.hasMoreElements();)
			{
				WTPrincipalReference principalRef = (WTPrincipalReference) principalEnums
						.nextElement();
				// Each principal is wrapped in a new reference built from the one the template
				// returned and is passed to the principal reference handler, which writes a
				// WTPrincipalReference child under RoleHolder for setRolePrincipals to resolve
				// later.
				principalRef = WTPrincipalReference
						.newWTPrincipalReference(principalRef);
				IxbHndHelper
						.exportAttribute(
								ExpImpForWTPrincipalReferenceAttr.class,
								principalRef, roleHolderElement, exporter);
			}
			
			for (Enumeration principalEnums = obj.getActorRoleTarget(role); principalEnums
					.hasMoreElements();)
			{
				ActorRole actorRole = (ActorRole) principalEnums.nextElement();
				// Actor roles and indirect roles are repeated values directly on the role element,
				// not under RoleHolder, and import reads them with getValues under the same names.
				roleElement.addValue("ActorRoleHolder", actorRole.toString());
			}
			
			for (Enumeration roles = obj.getRoleTarget(role); roles
					.hasMoreElements();)
			{
				Role indirectRole = (Role) roles.nextElement();
				roleElement.addValue("IndirectRoleHolder", indirectRole.toString());
			}
		}

		/* Export AdHocAclSpecs */
		QueryResult adHocAclSpecs = PersistenceServerHelper.manager.expand(obj,
				"aclSpec", AdHocAclLink.class, true);

		// ACL specs are reached through AdHocAclLink from the "aclSpec" side, and each is written
		// to its own IXAdHocAclSpec element that importAclSpecs reads back into new spec objects.
		for (; adHocAclSpecs.hasMoreElements();)
		{
			AdHocAclSpec adHocAclSpec = (AdHocAclSpec) adHocAclSpecs
					.nextElement();
			IxbElement adHocAclSpecElement = xmlElement
					.addElement("IXAdHocAclSpec");
			IxbHndHelper.exportAttribute(ExpImpForAdHocAclSpecAttr.class,
					adHocAclSpec, adHocAclSpecElement, exporter);
		}

		/* Export Default Criterion */
		QueryResult defaultCriteria = PersistenceServerHelper.manager.expand(
				obj, "criteria", DefaultCriterion.class, true);

		// Criteria are reached through DefaultCriterion links, and each is written to a criterion
		// element that importCriteria rebuilds.
		for (; defaultCriteria.hasMoreElements();)
		{
			Criterion crit = (Criterion) defaultCriteria.nextElement();
			IxbElement criterionElement = xmlElement.addElement("criterion");
			IxbHndHelper.exportAttribute(ExpImpForCriterionAttr.class, crit,
					criterionElement, exporter);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttribute", "End");	
	}

	/**
	 * Expects the roles element that exportAttribute always writes. For each phaseTemplateRole it
	 * converts roleId, adds principals from RoleHolder if present, then actor roles and indirect
	 * roles, changing the template through its add calls and returning it.
	 */
	private PhaseTemplate setRoles(PhaseTemplate phaseTemplate,
			IxbElement xmlElement, Importer importer) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "setRoles", "Begin");	
		/* Roles */
		IxbElement roleElements = xmlElement.getElement("roles");
		Enumeration rolesEnum = roleElements.getElements("phaseTemplateRole");
		while (rolesEnum.hasMoreElements())
		{
			IxbElement roleElement = (IxbElement) rolesEnum.nextElement();
			String roleId = roleElement.getValue("roleId");
			Role role = Role.toRole(roleId);

			IxbElement roleHolderElement = roleElement
					.getElement("RoleHolder");
			if (roleHolderElement != null)
			{
				phaseTemplate = setRolePrincipals(role, roleHolderElement,
						phaseTemplate, importer);
			}

			Enumeration actorRoles = roleElement.getValues("ActorRoleHolder");
			
			while (actorRoles.hasMoreElements())
			{
				String roleTarget = (String) actorRoles.nextElement();
				phaseTemplate.addActorRole(role,
						ActorRole.toActorRole(roleTarget));
			}
			Enumeration indirectRoles = roleElement.getValues("IndirectRoleHolder");
			if( indirectRoles!=null)
			{
				while (indirectRoles.hasMoreElements())
				{
					String indirectRoleTarget = (String) indirectRoles.nextElement();
					phaseTemplate.addRole(role,
							Role.toRole(indirectRoleTarget));
				}				
			}

		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "setRoles", "End");
		return phaseTemplate;
	}

	/**
	 * Resolves every WTPrincipalReference child in a single batch call; each pair starts with a
	 * null object, and the handler puts the resolved reference into pair.object.
	 */
	private PhaseTemplate setRolePrincipals(Role role, IxbElement holderElement,
			PhaseTemplate phaseTemplate, Importer importer) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "setRolePrincipals", "Begin");	
		// Principals
		Enumeration holders = holderElement.getElements("WTPrincipalReference");
		List list = new ArrayList();
		while (holders.hasMoreElements())
		{
			IxbElement element = (IxbElement) holders.nextElement();
			list.add(new IxbHndHelper.ElementObjectPair(element, null));
		}
		// The flag is placed in the importer's shared context only for this batch and removed in
		// finally, so later handlers that share the context do not see it even when the batch
		// throws.
		importer.generalContext.put(
				"PRINCIPAL_REF_CREATE_IF_NEEDED", Boolean.FALSE);
		try
		{
			IxbHndHelper
					.importAttributeBatch(ExpImpForWTPrincipalReferenceAttr.class,
							list, importer);
		}
		finally
		{
			importer.generalContext.remove("PRINCIPAL_REF_CREATE_IF_NEEDED");
		}
		// With at least one child, resolved principals are added and unresolved ones are only
		// logged, so the role simply lacks them; with no children, the role is added with a null
		// principal so it still exists on the template.
		if (!list.isEmpty())
		{
			for (Iterator iterator = list.iterator(); iterator.hasNext();)
			{
				IxbHndHelper.ElementObjectPair pair = (IxbHndHelper.ElementObjectPair) iterator.next();
				// add the principal
				if (pair.object != null)
					phaseTemplate.addPrincipal(role,
							((WTPrincipalReference) pair.object).getPrincipal());
				else
					logger.error(" Principal reference not found from the import fileXml");
			}
		}
		else
		{
			phaseTemplate.addPrincipal(role, null);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "setRolePrincipals", "End");
		return phaseTemplate;
	}
	/**
	 * Reduces the pairs to their elements and checks them only when the importer is a bulk access
	 * control import; for any other import, nothing besides the trace logging happens.
	 */
	@Override
	public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> list,
			Importer importer, ElementImporter elementImporter)
			throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "checkConflictForAttributeBatch", "Begin");
		
		List plainEls = new ArrayList(list.size());

		for (Iterator elIter = list.iterator(); elIter.hasNext();)
		{
			IxbHndHelper.ElementObjectPair elObj = (IxbHndHelper.ElementObjectPair) elIter.next();
			plainEls.add(elObj.element);
		}
		if(BACIXBHelper.isBAC(importer))
		{
			this.checkConflictsForBAC(plainEls, importer);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "checkConflictForAttributeBatch", "End");
	}
	/**
	 * The order matters: values and roles are set on the object first, specs and criteria are
	 * stored next, the template is stored after them, and the links are created last, because each
	 * link needs both of its ends persisted.
	 */
	@Override
	public Object importAttribute(Object object, IxbElement xmlElement,
			Importer importer) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAttribute", "Begin");	
		PhaseTemplate obj = (PhaseTemplate) object;
		try
		{

			// Export always writes this value; an empty value leaves the selector unchanged, while
			// a non-empty one such as a selector's display string is converted with
			// toSeriesRangeSelector.
			String seriesSelectorString = xmlElement
					.getValue("seriesSelector");

			if (!seriesSelectorString.equals(""))
			{
				obj.setSeriesSelector(SeriesRangeSelector.toSeriesRangeSelector(seriesSelectorString));
			}
			String name = xmlElement.getValue( "name");
			obj.setName(name);
		
			// The state is set only when the value exists and converts to a non-null State;
			// otherwise the state already on the object is kept.
			String phaseState = xmlElement.getValue( "phaseState");
			if( phaseState != null){
				State state = State.toState(phaseState);
				if( state!= null){
					obj.setPhaseState(state);
				}				
			}
			
			// Passing true here makes lookup part of the real import, and a workflow that cannot
			// be found aborts this template with a WTException naming it; the conflict check
			// instead passes false and only records a conflict.
			IxbElement workflowTemplateElement = xmlElement.getElement( "phaseWorkFlow");
			if( workflowTemplateElement != null){
				Persistable workflowTemplate = WorkflowIXHelper.getContainerTemplateByInfo(workflowTemplateElement, importer,true) ;
				if( workflowTemplate != null){
					obj.setPhaseWorkflowIdReference(ObjectReference.newObjectReference(workflowTemplate));
				}
				else
					throw new WTException(
							" Dependent Phase workflow is either not not exchanged or invalid " + workflowTemplateElement.getValue("name"));
			}
			 // The same local is reused for the gate workflow, which is resolved and checked
			 // exactly like the phase workflow.
			 workflowTemplateElement = xmlElement.getElement( "gateWorkFlow");
			if( workflowTemplateElement != null){
				Persistable workflowTemplate = WorkflowIXHelper.getContainerTemplateByInfo(workflowTemplateElement, importer,true) ;
				if( workflowTemplate != null){
					obj.setGateWorkflowIdReference(ObjectReference.newObjectReference(workflowTemplate));
				}
				else
					throw new WTException(
							" Dependent Gate workflow is either not not exchanged or invalid " + workflowTemplateElement.getValue("name"));
			}
					
			/* roles */
			obj = setRoles(obj, xmlElement, importer);

			/* final phase */
			boolean finalPhase = Boolean.parseBoolean(xmlElement.getValue( "finalPhase"));
			obj.setFinalPhase(finalPhase);
			
			 /* Store AclSpecs */
			Enumeration xmlAclSpecs = xmlElement.getElements("IXAdHocAclSpec");

			// The returned collections replace the locals, so the link objects built later refer
			// to the stored specs and criteria.
			WTCollection aclSpecs = importAclSpecs(xmlAclSpecs, importer);
			aclSpecs = PersistenceHelper.manager.store(aclSpecs);

			/* Store Default Criteria */
			Enumeration xmlCriteria = xmlElement.getElements("criterion");
			WTCollection criteria = importCriteria(xmlCriteria, importer);
			criteria = PersistenceHelper.manager.store(criteria);
			
			// The stored instance returned here, not obj, is the one linked to the specs and
			// criteria and returned to the caller.
			PhaseTemplate phaseTemplate = (PhaseTemplate) PersistenceHelper.manager.store(obj);
			
			/* Import AdhocAclLinks */
			importAdhocAclLinks(phaseTemplate, aclSpecs);

			/* Import Default Criteria */
			importDefaultCriteria(phaseTemplate, criteria);
			BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAttribute", "End");
			return phaseTemplate;
		}
		catch (WTPropertyVetoException e)
		{
			// Veto failures from the setters above are logged and rethrown wrapped in WTException,
			// so callers only need to handle WTException.
			logger.error(
					" importAttributesBatch failed for PhaseTemplate ",
					 e);				
			throw new WTException(e);
		}		
	}
	
	/**
	 * Builds one DefaultCriterion link per stored criterion, collects them in a set, and stores
	 * them in one call; an empty collection leads to storing an empty set.
	 */
	private void importDefaultCriteria(PhaseTemplate phaseTemplate,
			WTCollection collection) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importDefaultCriteria", "Begin");	
		WTSet links = new WTHashSet(collection.size());

		for (Iterator iterator = collection.persistableIterator(); iterator
				.hasNext();)
		{
			DefaultCriterion link = DefaultCriterion.newDefaultCriterion(
					phaseTemplate, (Criterion) iterator.next());
			links.add(link);
		}

		PersistenceHelper.manager.store(links);

		if (logger.isDebugEnabled())
		{
			logger.debug(" Default criteria created " + links);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importDefaultCriteria", "End");
	}

	/**
	 * Works like importDefaultCriteria: one AdHocAclLink per stored spec, all stored together in
	 * one call.
	 */
	private void importAdhocAclLinks(PhaseTemplate phaseTemplate,
			WTCollection aclSpecs) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAdhocAclLinks", "Begin");	
		WTSet adHocAClLinks = new WTHashSet(aclSpecs.size());

		for (Iterator iterator = aclSpecs.persistableIterator(); iterator
				.hasNext();)
		{
			AdHocAclLink aclLink = AdHocAclLink.newAdHocAclLink(phaseTemplate,
					(AdHocAclSpec) iterator.next());
			adHocAClLinks.add(aclLink);
		}

		PersistenceHelper.manager.store(adHocAClLinks);
		if (logger.isDebugEnabled())
		{
			logger.debug(" Adhoc acl links created " + adHocAClLinks);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAdhocAclLinks", "End");	
	}

	
	
	/**
	 * A null enumeration gives an empty collection. Each element is paired with a new, empty
	 * Criterion that the criterion handler fills in, and the ArrayList keeps the order of the XML.
	 */
	private WTCollection importCriteria(Enumeration criteria, Importer importer)
			throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importCriteria", "Begin");
		WTCollection hCrit = new WTArrayList();
		List list = new ArrayList();
		for (; (criteria != null) && criteria.hasMoreElements();)
		{
			IxbElement criterionElement = (IxbElement) criteria.nextElement();

			Criterion criterion = Criterion.newCriterion();
			list.add(new IxbHndHelper.ElementObjectPair(criterionElement, criterion));

		}
		IxbHndHelper.importAttributeBatch(
				ExpImpForCriterionAttr.class, list, importer);

		for (Iterator iterator = list.iterator(); iterator.hasNext();)
		{
			IxbHndHelper.ElementObjectPair pair = (IxbHndHelper.ElementObjectPair) iterator.next();
			hCrit.add(pair.object);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importCriteria", "End");
		return hCrit;
	}

	/**
	 * Same pattern as importCriteria: each IXAdHocAclSpec element is paired with a new
	 * AdHocAclSpec that the spec handler fills, and the filled objects are returned in XML order.
	 */
	private WTCollection importAclSpecs(Enumeration aclSpecs, Importer importer)
			throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAclSpecs", "Begin");	
		WTCollection hAclSpecs = new WTArrayList();
		List list = new ArrayList();
		for (; (aclSpecs != null) && aclSpecs.hasMoreElements();)
		{
			IxbElement aclSpecElement = (IxbElement) aclSpecs.nextElement();
			AdHocAclSpec aclSpec = AdHocAclSpec.newAdHocAclSpec();
			list.add(new IxbHndHelper.ElementObjectPair(aclSpecElement, aclSpec));
		}

		IxbHndHelper.importAttributeBatch(
				ExpImpForAdHocAclSpecAttr.class, list, importer);

		for (Iterator iterator = list.iterator(); iterator.hasNext();)
		{
			IxbHndHelper.ElementObjectPair pair = (IxbHndHelper.ElementObjectPair) iterator.next();

			hAclSpecs.add(pair.object);
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAclSpecs", "End");
		return hAclSpecs;
	}
	
	/**
	 * For each phase template element, it registers the parent element's identity as the current
	 * object, then validates every referenced value and adds a conflict for each one that fails.
	 * Conflicts are attached to the parent element, so they are reported against the enclosing
	 * life cycle template rather than the phase.
	 */
	private void checkConflictsForBAC(List<IxbElement> lifeCycleElements,	Importer importer) throws WTException
	{		 
		for (IxbElement element : lifeCycleElements)
		{
			IxbElement roleElements = element.getElement("roles");
			// The parent element's identity, computed with the life cycle template selector,
			// becomes the oid that every conflict for this element carries.
			String oid = setObjectTypeInImportCache(element.getParent());
			importer.generalConflictSet.setCurrentObjectID(oid);
			Enumeration rolesEnum = roleElements.getElements("phaseTemplateRole");			
			while (rolesEnum.hasMoreElements())
			{
				IxbElement roleElement = (IxbElement) rolesEnum.nextElement();
				// LoadLifeCycle.getRole is called only to test the value; a
				// WTInvalidParameterException turns into an LCT_ROLE_NOT_FOUND conflict instead of
				// stopping the check.
				String roleId = roleElement.getElement("roleId").getValue();
				try
				{
					LoadLifeCycle.getRole(roleId);
				}
				catch (WTInvalidParameterException e)
				{
					IXBImpConflict conflict = new IXBImpConflict(
							"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"LCT_ROLE_NOT_FOUND",
							new Object[] {roleId},
							"roleId", oid, oid, true);

					importer.generalConflictSet
							.addConflict(
									IXBConflictType.LCT_ROLE_NOT_FOUND,
									conflict, element.getParent(),
									importer, null);
				}
				IxbElement roleHolderElement = roleElement
				.getElement("RoleHolder");
				if( roleHolderElement != null){
					
					Enumeration pRefEnums = roleHolderElement.getElements( "WTPrincipalReference");
					List pRefList = new ArrayList();
					while( pRefEnums.hasMoreElements()){
						IxbElement element2 = (IxbElement)pRefEnums.nextElement();
						pRefList.add( new IxbHndHelper.ElementObjectPair(element2, null));
					}
					// This is the same batch resolution setRolePrincipals performs, with the same
					// flag set and removed, but here each unresolved reference becomes a
					// PARTICIPANT_NOT_FOUND conflict instead of a log line.
					importer.generalContext.put(
							"PRINCIPAL_REF_CREATE_IF_NEEDED", Boolean.FALSE);
					try
					{
						IxbHndHelper
						.importAttributeBatch(
								ExpImpForWTPrincipalReferenceAttr.class,
								pRefList, importer);		
					}
					finally
					{
						importer.generalContext.remove("PRINCIPAL_REF_CREATE_IF_NEEDED");
					}

					if( !pRefList.isEmpty()){
						for( Iterator iter = pRefList.iterator(); iter.hasNext();){

								IxbHndHelper.ElementObjectPair pair = (IxbHndHelper.ElementObjectPair)iter.next();
								if( pair.object == null){
									// getIdentityAsString ignores the element and returns the
									// simple class name, so the identity passed to the message is
									// always "LifeCycleTemplate".
									String identity = getIdentityAsString(pair.element);
									String[] messageParams = BACIXBHelper
									.getPrincipalNotFoundMsg(
											pair.element, identity);
									IXBImpConflict conflict = new IXBImpConflict(
											"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
											"PARTICIPANT_NOT_FOUND",
											messageParams,
											"WTPrincipalReference", null, oid, true);

									importer.generalConflictSet
									.addConflict(
											IXBConflictType.PRINCIPAL_REF_PARTICIPANT_NOT_FOUND,
											conflict, element.getParent(),
											importer, null);
								}
							
							
						}
					}
				}
				Enumeration actorRoles = roleElement.getValues("ActorRoleHolder");
				while (actorRoles.hasMoreElements())
				{
					String roleTarget = (String) actorRoles.nextElement();
					try
					{
						// The converted actor role is discarded; the call only tests whether the
						// string names a valid actor role.
						ActorRole.toActorRole(roleTarget);
					}
					catch (WTInvalidParameterException e)
					{
						IXBImpConflict conflict = new IXBImpConflict(
								"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
								"LCT_ACTOR_ROLE_NOT_FOUND",
								new Object[] {roleTarget},
								"ActorRoleHolder", oid, oid, true);

						importer.generalConflictSet
								.addConflict(
										IXBConflictType.LCT_ACTOR_ROLE_NOT_FOUND,
										conflict, element.getParent(),
										importer, null);
					}
				}
				Enumeration indirectRoles = roleElement.getValues("IndirectRoleHolder");
				if( indirectRoles!=null)
				{
					while (indirectRoles.hasMoreElements())
					{
						String indirectRoleTarget = (String) indirectRoles.nextElement();
						try
						{
							LoadLifeCycle.getRole(indirectRoleTarget);
						}
						catch (WTInvalidParameterException e)
						{
							IXBImpConflict conflict = new IXBImpConflict(
									"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
									"LCT_ROLE_NOT_FOUND",
									new Object[] {indirectRoleTarget},
									"IndirectRoleHolder", oid, oid, true);

							importer.generalConflictSet
									.addConflict(
											IXBConflictType.LCT_ROLE_NOT_FOUND,
											conflict, element.getParent(),
											importer, null);
						}
					}				
				}
			}
				
			String seriesSelectorString = element
					.getValue("seriesSelector");
			// Mirrors importAttribute: an empty selector is skipped, and a non-empty one that
			// fails to convert becomes an LCT_SERIES_SELECTOR_NOT_FOUND conflict.
			if (!seriesSelectorString.equals(""))
			{
				try
				{
					SeriesRangeSelector.toSeriesRangeSelector(seriesSelectorString);
				}
				catch (WTInvalidParameterException e)
				{
					IXBImpConflict conflict = new IXBImpConflict(
							"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"LCT_SERIES_SELECTOR_NOT_FOUND",
							new Object[] {seriesSelectorString},
							"seriesSelector", oid, oid, true);

					importer.generalConflictSet
							.addConflict(
									IXBConflictType.LCT_SERIES_SELECTOR_NOT_FOUND,
									conflict, element.getParent(),
									importer, null);
				}
			}

			String phaseStateString = element
					.getValue( "phaseState");
			if( phaseStateString != null){
				try
				{
					// Only a value that is present is checked; a missing phase state produces no
					// conflict, just as import then keeps the existing state.
					State.toState(phaseStateString);
				}
				catch (WTInvalidParameterException e)
				{
					IXBImpConflict conflict = new IXBImpConflict(
							"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"LCT_STATE_NOT_FOUND",
							new Object[] {phaseStateString},
							"phaseState", oid, oid, true);

					importer.generalConflictSet
							.addConflict(
									IXBConflictType.LCT_STATE_NOT_FOUND,
									conflict, element.getParent(),
									importer, null);
				}	
			}
			
			IxbElement workflowElement = element.getElement( "phaseWorkFlow");
			if( workflowElement != null){
				// Lookup here passes false, while importAttribute passes true; a null result is
				// recorded as a WORKFLOW_NOT_FOUND conflict naming the workflow instead of
				// throwing.
				Persistable workflowTemplate = WorkflowIXHelper.getContainerTemplateByInfo(workflowElement, importer,false) ;
				if( workflowTemplate == null){
					IXBImpConflict conflict = new IXBImpConflict(
							"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"WORKFLOW_NOT_FOUND",
							new Object[] {workflowElement.getValue("name")},
							"phaseWorkFlow", oid, oid, true);

					importer.generalConflictSet
							.addConflict(
									IXBConflictType.WORKFLOW_NOT_FOUND,
									conflict, element.getParent(),
									importer, null);	
				}				
			}
				
			workflowElement = element.getElement( "gateWorkFlow");
			if( workflowElement != null){
				Persistable workflowTemplate = WorkflowIXHelper.getContainerTemplateByInfo(workflowElement, importer,false) ;
				if( workflowTemplate == null){
					IXBImpConflict conflict = new IXBImpConflict(
							"wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"WORKFLOW_NOT_FOUND",
							new Object[] {workflowElement.getValue("name")},
							"gateWorkFlow", oid, oid, true);

					importer.generalConflictSet
							.addConflict(
									IXBConflictType.WORKFLOW_NOT_FOUND,
									conflict, element.getParent(),
									importer, null);	
				}				
			}
			
			
			// Removes whatever the method context holds under this element, and resets the current
			// object ID to empty so that later conflicts are not tied to this template.
			MethodContext.getContext().remove(element);
			importer.generalConflictSet.setCurrentObjectID("");
		}
	}	
	
	/**
	 * Computes the element's identity with the "LifeCycleTemplate" selector, records that identity
	 * in the import cache with object type "LifeCycleTemplate", and returns it as the oid used for
	 * conflicts.
	 */
	private String setObjectTypeInImportCache(IxbElement element) throws WTException
	  {
	    String identity = BACIXBHelper.getIdentityFromElement(element,getSelectorForIdentityDelegate());
	    BACIXBHelper.setObjectTypeInImportCache(identity,getObjectType());
	    return identity;
	  }
	  private String getObjectType() throws WTException
	  {
		  return "LifeCycleTemplate";
	  }
	private String getSelectorForIdentityDelegate() throws WTException
	{
		return "LifeCycleTemplate";
	}
	
	private String getIdentityAsString(IxbElement element)
	throws WTException
{
		Class delegateDefClass = LifeCycleTemplate.class;
		return delegateDefClass.getSimpleName();
}

	
}
