/*
 * Turns a pre-remove persistence event into delete records for the phase links being removed,
 * keyed by link. Any other event, or a null or empty target collection, yields an empty map rather
 * than null. A link is recorded only when its template is not basic and its phase template names a
 * phase or gate workflow. Each record holds the template's container path and the string object
 * ids of the template and of the process templates behind those workflows.
 */
package wt.lifecycle.bac;

import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.delegates.BACDeleteTrackingDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.events.KeyedEvent;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.PhaseLink;
import wt.lifecycle.PhaseTemplate;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.workflow.definer.WfProcessDefinition;
import wt.workflow.definer.WfProcessTemplate;

public class BACPhaseLinkDeleteTrackingDelegate implements BACDeleteTrackingDelegate
{
	/**
	 * Event keys are compared as strings, so only this generated pre-remove key is handled.
	 */
	private static final String PRE_REMOVE = PersistenceManagerEvent.generateEventKey("PRE_REMOVE");
	private static final String CLASSNAME = BACPhaseLinkDeleteTrackingDelegate.class.getName();
	private static Logger logger = LogR.getLogger(CLASSNAME);

	public Map<Persistable,BACDeleteRecord> getDeleteInfo(Object obj) throws WTException
	{
		Map<Persistable,BACDeleteRecord> delRecMap = new HashMap<Persistable, BACDeleteRecord>();

		KeyedEvent event = (KeyedEvent) obj;
		if (!event.getEventKey().equals(PRE_REMOVE))
		{
			if (logger.isTraceEnabled())
			{
				logger.trace("Not handling event " + event);
			}
			return delRecMap; 
		}
		WTCollection objList = (WTCollection) event.getEventTarget();

		if (objList == null||objList.size()==0)
		{
			if (logger.isTraceEnabled())
			{
				logger.trace("No objects in event " + event);
			}
			return delRecMap;
		}
		// Only PhaseLink members of the removed collection are visited; other removed objects are
		// ignored.
		Iterator itr = objList.persistableIterator(PhaseLink.class,false);

		while (itr.hasNext())
		{
			PhaseLink lpLink=(PhaseLink) itr.next();
			LifeCycleTemplate lpLCTemplate=(LifeCycleTemplate)lpLink.getRoleAObject();
			if (lpLCTemplate.isBasic())
				continue;
			PhaseTemplate lpPTemplate=(PhaseTemplate)lpLink.getRoleBObject();
			WfProcessDefinition phaseDef=lpPTemplate.getPhaseWorkflowId();
			WfProcessDefinition gateDef=lpPTemplate.getGateWorkflowId();
			// A phase with neither workflow has nothing to track, so no record is made.
			if (phaseDef==null&&gateDef==null)
				continue;
			WTContainerRef dependantContainer = lpLCTemplate.getContainerReference();
			BACDeleteInfo delInfo = null;
			try {
				delInfo = BACDeleteInfo.newBacDeleteInfo(dependantContainer,null,null);
			} catch (WTPropertyVetoException e) {
				// Property veto failures are wrapped so callers only deal with WTException.
				throw new WTException(e);
			}
			BACPhaseLinkDeleteRecord delRec = BACPhaseLinkDeleteRecord.newPhaseLinkDeleteRecord(ObjectReference.newObjectReference(lpLink), delInfo);
			try {
				delRec.setContainerPath(WTContainerHelper.getPath(dependantContainer));
				delRec.setLifeCycleTemplateId(lpLCTemplate.getPersistInfo().getObjectIdentifier().getStringValue());
				if (phaseDef!=null)
					delRec.setPhaseWorkFlowId((((WfProcessTemplate)phaseDef.getProcessTemplateReference().getObject()).getPersistInfo().getObjectIdentifier().getStringValue()));
				if (gateDef!=null)
					delRec.setGateWorkFlowId(((WfProcessTemplate)gateDef.getProcessTemplateReference().getObject()).getPersistInfo().getObjectIdentifier().getStringValue());

			} catch (WTPropertyVetoException e) {
				throw new WTException(e);
			}

			// Keyed by the link; the same link seen twice would overwrite its earlier record.
			delRecMap.put(lpLink,delRec ); 
		}
		return delRecMap; 
	}
}
