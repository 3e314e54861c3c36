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
import wt.ixb.bac.BACIdentityDelegate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.lifecycle.LifeCycleTemplate;
import wt.log4j.LogR;
import wt.org.WTPrincipalReference;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.wip.WorkInProgressHelper;

/**
 * This class gets the deleted objects to be tracked while the objects to be deleted.
 *
 */
public class BACLifecycleTemplateDeleteTrackingDelegate implements BACDeleteTrackingDelegate {

    /**
     * Logger named after this class.
     */
    private static Logger logger = LogR.getLogger(BACLifecycleTemplateDeleteTrackingDelegate.class.getName());

    /**
     * The key is built once and compared against every incoming event key.
     */
    private static final String PRE_REMOVE = PersistenceManagerEvent.generateEventKey("PRE_REMOVE");

    /**
     * This method called with in pre remove event and returns the objects to be tracked for deletion.
     * 
     * @param event
     *            context which has the objects to be tracked.
     * 
     * @return Map of objects and deleted objects to be tracked to the same objects.
     * 
     * @throws WTException
     *             WTException while processing.
     */
    @Override
    public Map<Persistable, BACDeleteRecord> getDeleteInfo(Object event) throws WTException {
        Map<Persistable, BACDeleteRecord> objects = new HashMap<>();
        KeyedEvent evt = (KeyedEvent) event;

        // Any other event returns an empty map. Records are only built before removal, while the
        // template's attributes can still be read.
        if (!evt.getEventKey().equals(PRE_REMOVE)) {
            return objects;
        }

        WTCollection items = (WTCollection) evt.getEventTarget();
        // Only LifeCycleTemplate members of the event target are tracked; objects of other types
        // in the same target are ignored.
        Iterator<LifeCycleTemplate> tempIt = items.persistableIterator(LifeCycleTemplate.class, false);
        while (tempIt.hasNext()) {
            LifeCycleTemplate lifecycleTemplate = tempIt.next();

            if (logger.isTraceEnabled()) {
                logger.trace("Tracking Deleted lifecycle " + lifecycleTemplate.getDisplayIdentifier());
            }
            try {
                trackDeletedLifecycleTemplate(objects, lifecycleTemplate);
            } catch (WTPropertyVetoException wpe) {
                throw new WTException(wpe);
            }
        }
        return objects;
    }

    /**
     * This method stores the deleted objects and the related internal properties needed for the object for tracking.
     * 
     * @param objects
     *            map to which the tracking record is added.
     * @param deletedlct
     *            the deleted lifecycle template.
     * 
     * @throws WTException
     *             WTException while processing.
     * @throws WTPropertyVetoException
     *             while processing the deleted object properties.
     */
    private void trackDeletedLifecycleTemplate(Map<Persistable, BACDeleteRecord> objects, LifeCycleTemplate deletedlct)
            throws WTPropertyVetoException, WTException {

        // Working copies are skipped, so removing a checked-out template yields a record only for
        // the non-working copy.
        if (WorkInProgressHelper.isWorkingCopy(deletedlct)) {
            if (logger.isDebugEnabled()) {
                logger.debug(" Working copy ignored " + deletedlct.getDisplayIdentity());
            }

            return;
        }

        // Only the container reference is set here; the other two arguments are null.
        BACDeleteInfo delInfo = BACDeleteInfo.newBacDeleteInfo(deletedlct.getContainerReference(), null, null);

        // The identity delegate is looked up by the simple class name "LifeCycleTemplate".
        BACIdentityDelegate identityDelegate = (BACIdentityDelegate) DefaultServiceProvider
                .getService(BACIdentityDelegate.class, LifeCycleTemplate.class.getSimpleName());
        delInfo.setObjectIdentity(identityDelegate.getIdentityMessageFromObject(deletedlct));
        // The record references the removed template and carries copies of its attributes, because
        // they cannot be read once it is gone.
        BACLCTDeleteRecord delObj = BACLCTDeleteRecord.newBACLCTDeleteRecord(ObjectReference.newObjectReference(deletedlct), delInfo);
        delObj.setSupportedClass(deletedlct.getSupportedClass());
        delObj.setName(deletedlct.getName());
        // The booleans are stored as the strings "true" or "false".
        delObj.setBasic(Boolean.toString(deletedlct.isBasic()));
        delObj.setIsEnabled(Boolean.toString(deletedlct.isEnabled()));
        delObj.setDomainRef(deletedlct.getDomainRef());
        WTPrincipalReference modifierPrincipal = deletedlct.getModifier();
 
        // A missing modifier leaves the modifier fields unset; the creator is handled the same way
        // below.
        if (modifierPrincipal != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(" Modifier Principal reference " + modifierPrincipal);
            }
            // Stores the principal's name, e-mail and the UFID of the principal object.
            setModifier(delObj, modifierPrincipal.getName(), modifierPrincipal.getEMail(), IxbHndHelper.getUfidOfObject(modifierPrincipal.getPrincipal()));
        }
        WTPrincipalReference creatorPrincipal = deletedlct.getCreator();
        if (creatorPrincipal != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(" Creator Principal reference " + creatorPrincipal);
            }
            setCreator(delObj, creatorPrincipal.getName(), creatorPrincipal.getEMail(), IxbHndHelper.getUfidOfObject(creatorPrincipal.getPrincipal()));
        }

        delObj.setContainerPath(IxbHndHelper.getPathOfContainer(deletedlct.getContainerReference()));
        delObj.setRouting(String.valueOf(deletedlct.isRouting()));
        // The map is keyed by template, so a template appearing twice in the event keeps only its
        // last record.
        objects.put(deletedlct, delObj);
        if (logger.isDebugEnabled()) {
            logger.debug(" trackDeletedLifecycleTemplate ends " + objects);
        }
    }

    /**
     * This method stores the modified object property and the user UFID, in the tracking object.
     * 
     * @param delObj
     *            the tracking record
     * @param userid
     *            name of the modifier
     * @param email
     *            e-mail of the modifier
     * @param ufid
     *            UFID of the modifier
     * 
     * @throws WTPropertyVetoException
     *             while processing the modified object properties.
     * @throws WTException
     *             WTException while processing.
     */
    private void setModifier(BACLCTDeleteRecord delObj, String userid, String email, String ufid) throws WTPropertyVetoException, WTException {

        delObj.setModifier(userid);
        delObj.setModifierEmail(email);
        delObj.setModifierDn(ufid);
    }

    /**
     * This method stores the creator property and the user UFID, in the tracking object.
     * 
     * @param delObj
     *            the tracking record
     * @param userid
     *            name of the creator
     * @param email
     *            e-mail of the creator
     * @param ufid
     *            UFID of the creator
     * 
     * @throws WTPropertyVetoException
     *             while processing the create object properties.
     * @throws WTException
     *             WTException while processing.
     */
    private void setCreator(BACLCTDeleteRecord delObj, String userid, String email, String ufid) throws WTPropertyVetoException, WTException {
        delObj.setCreator(userid);
        delObj.setCreatorEmail(email);
        delObj.setCreatorDn(ufid);
    }
}
