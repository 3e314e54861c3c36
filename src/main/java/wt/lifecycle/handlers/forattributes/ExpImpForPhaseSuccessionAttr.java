/*
 * Exports a PhaseSuccession's identifier, its transition name, and the local ids of its role A and
 * role B objects under roleATemplate and roleBTemplate. Import sets only the transition name on
 * each object of the batch. checkConflictForAttributeBatch checks that each transition name
 * resolves to a Transition. When one does not, it records a conflict against the parent element
 * instead of throwing, and it registers the parent's identity in the import cache with type
 * LifeCycleTemplate. Import, by contrast, throws on the first bad name.
 */
package wt.lifecycle.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.lifecycle.PhaseSuccession;
import wt.lifecycle.Transition;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;

/**
 * This class is an attribute handler for exporting/importing a single PhaseSuccession object.
 * 
 */
@ExportableType(handlerType = "Attribute", className = PhaseSuccession.class, 
                 rootTag = "PhaseSuccession", generateCode = true)

public class ExpImpForPhaseSuccessionAttr extends _ExpImpForPhaseSuccessionAttr
{
	private static final String CLASSNAME = ExpImpForPhaseSuccessionAttr.class
			.getName();
	private static Logger logger = LogR.getLogger(ExpImpForPhaseSuccessionAttr.class.getName());

	@Override
	public void exportAttribute(Object obj, IxbElement element, Exporter expCtx)
			throws WTException {
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttribute",
				"Begin");
		PhaseSuccession success = (PhaseSuccession) obj;
		element.addValue("ObjectID/localId", success
				.getPersistInfo().getObjectIdentifier().toString());
		// The name is a Transition written through toString, and import turns it back with
		// Transition.toTransition.
		element.addValue("name", success.getName().toString());

		IxbElement phaseTemplateRoleA = element.addElement("roleATemplate");
		// Role ids use the identifier's getStringValue, while ObjectID/localId above uses
		// toString.
		phaseTemplateRoleA.addValue("localId", success.getRoleAObject().getPersistInfo().getObjectIdentifier().getStringValue());
		IxbElement phaseTemplateRoleB = element.addElement("roleBTemplate");
		phaseTemplateRoleB.addValue("localId", success.getRoleBObject().getPersistInfo().getObjectIdentifier().getStringValue());

		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttribute",
				"End");
        }
	@Override
	public void importAttributeBatch(List<IxbHndHelper.ElementObjectPair> attributeElementObjectPairs, Importer impCtx) 
			throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAttributeBatch", "Begin");
		
		for(IxbHndHelper.ElementObjectPair pair : attributeElementObjectPairs)
		{
			IxbElement element = pair.element;
			PhaseSuccession success = (PhaseSuccession)pair.object;
			try
			{
				// toTransition throws WTInvalidParameterException for an unknown name; the catch
				// below logs it and rethrows it wrapped, ending the batch.
				success.setName(Transition.toTransition(element.getValue("name")));
				if(logger.isDebugEnabled())
				{
					logger.debug(" Phase Succession Role A "+success.getRoleAObject());
					logger.debug(" Phase Succession Role B "+success.getRoleBObject());
					logger.debug(" Phase Succession Name "+success.getName());
				}
			}catch(WTInvalidParameterException | WTPropertyVetoException e){
				logger.error( " Unable to set transition for PhaseSuccession "+success );
				e.printStackTrace();
				throw new WTException(e);
			}
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAttributeBatch", "End");
        }
	@Override
	public void checkConflictForAttributeBatch(
			List<IxbHndHelper.ElementObjectPair> attributeElementObjectPairs,
			Importer impCtx, ElementImporter elementImporter) throws WTException {
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "checkConflictForAttributeBatch", "Begin");
		
		for (IxbHndHelper.ElementObjectPair pair : attributeElementObjectPairs) 
		{
			IxbElement element = pair.element;
			
			//We are setting the object type for the parent data object in import cache.
			String parenObjectID = setObjectTypeInImportCache(element.getParent());
			
			String transitionName = element.getValue("name");
			
			try
			{
				// The result is discarded, because the call serves only to check that the name
				// resolves.
				Transition.toTransition(transitionName);
			}
			catch(WTInvalidParameterException ise)
			{
				Object[] args = {transitionName};
				// The transition name fills the message arguments, and the parent id is passed in
				// both id positions.
				IXBImpConflict impConflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB", 
						"LCT_TRANSITION_NAME_NOT_FOUND", args, "ActorRoleHolder", parenObjectID, parenObjectID, true);
				
				// Adding the conflict instead of throwing lets the loop go on checking the
				// remaining pairs.
				impCtx.generalConflictSet.addConflict(IXBConflictType.LCT_TRANSITION_NAME_NOT_FOUND, impConflict, 
						element.getParent(), impCtx, null);
			}
		}
		
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "checkConflictForAttributeBatch", "End");
	}
	/**
	 * Computes the element's identity with the LifeCycleTemplate selector, caches its object type,
	 * and returns the identity for use in conflicts.
	 */
	private String setObjectTypeInImportCache(IxbElement element) throws WTException
	{		
		String selectorForIdentDelegate = getSelectorForIdentityDelegate();				
		String objectID= BACIXBHelper.getIdentityFromElement(element, selectorForIdentDelegate);
		BACIXBHelper.setObjectTypeInImportCache(objectID, getObjectType());
		return objectID;
	}
	/**
	 * Returns the same constant as the selector below.
	 */
	private String getObjectType() throws WTException
	{
		return "LifeCycleTemplate";
	}
	private String getSelectorForIdentityDelegate() throws WTException
	{
		return "LifeCycleTemplate";
	}	
}
