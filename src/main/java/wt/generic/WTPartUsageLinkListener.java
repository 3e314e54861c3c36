/*
 * Vetoes storing a WTPartUsageLink when the latest iteration of any version of the child master
 * has an external logic link to the parent's master. For each other master referenced that way, it
 * runs ExternalLogicLinkListener's circular-reference check, sharing one set across the calls.
 */
package wt.generic;

import org.apache.log4j.Logger;

import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;
import wt.vc.VersionControlHelper;

public class WTPartUsageLinkListener extends ServiceEventListenerAdapter {

    private static final String RESOURCE = "wt.generic.genericResource";
    private static final String CLASSNAME = WTPartUsageLinkListener.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);

    public WTPartUsageLinkListener(String aManagerName) {
        super(aManagerName);
    }
    
    @Override
	public void notifyVetoableEvent(Object someEvent) throws WTException{
    	Object eventObject= ((PersistenceManagerEvent) someEvent).getEventTarget();
		// All other pre-store targets pass through without any checks.
		if( eventObject instanceof WTPartUsageLink){
			validateUsageLink((WTPartUsageLink)eventObject);
		}
	}

	private void validateUsageLink(WTPartUsageLink link) throws WTException{
		logger.debug("validateUsageLink()");
		WTHashSet hs = new WTHashSet();
		WTPart usedBy = link.getUsedBy();
		WTPartMaster uses = link.getUses();
		QueryResult qr= VersionControlHelper.service.allVersionsOf(uses);
		while(qr.hasMoreElements()){
			WTPart part = (WTPart)qr.nextElement();
			// Only the latest iteration of each version is checked.
			part = (WTPart)VersionControlHelper.service.getLatestIteration(part, false);
			QueryResult prs= GenericHelper.service.getExternalLogicLinks((Genericizable)part);
			while(prs.hasMoreElements()){
				ExternalLogicLink prl =(ExternalLogicLink) prs.nextElement();
				if (prl.getReferences() instanceof WTPartMaster) { 
					// A child whose logic references the parent's own master is a direct loop and
					// throws message 140.
					if(usedBy.getMaster().equals(prl.getReferences()) ){
						throw new WTException(RESOURCE, "140", new Object[]{prl.getReferences()});					 
					}
					// The shared hs set is passed to every call.
					ExternalLogicLinkListener.validateCircularReference(usedBy,(WTPartMaster) prl.getReferences(),hs);
				}
			}
		}
	}
}
