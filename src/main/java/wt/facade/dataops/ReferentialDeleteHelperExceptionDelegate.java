/*
 * Handles a delete that failed on referential integrity by deleting again only the objects that no
 * link in the exception points to. The transaction is rolled back first. Each reference in the
 * requested set is matched by its string form against every value of the exception's link map. Any
 * object that does not match is put into a new set. That set is marked persisted, reported to the
 * callback, and passed to DeleteHelper.removeObjectExecute, and the method returns true when that
 * call does not throw.
 */
package wt.facade.dataops;

import java.util.Iterator;

import org.apache.log4j.Logger;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.ReferentialIntegrityException;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.folder.Foldered;
import wt.folder.SubFolder;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.pom.Transaction;
import wt.util.WTException;

/**
 * This class can help catch <code>ReferentialIntegrityException</code>
 * from <code>deleteObject</code> method of
 * <code>DataOperationsService</code>.
 * 
 */
public class ReferentialDeleteHelperExceptionDelegate implements
        DeleteHelperExceptionDelegate {

    private static Logger logger= LogR.getLogger(ReferentialDeleteHelperExceptionDelegate.class.getName());

    /**
     * This API can process <code>ReferentialIntegrityException</code>
     * from <code>deleteObject</code> method of <code>DataOperationsService</code>.
     * Objects matching an entry of the exception's link map are skipped; the rest are deleted again.
     */
    @SuppressWarnings({ "unchecked" })
    public  boolean deleteObjExceptionHandler(WTSet deleteObjSet, DeleteCallbackIfc callback, WTException wte,
            Transaction trx) throws WTException
            {
        boolean result=false;
        // The cast requires a ReferentialIntegrityException; other failures must not reach this
        // delegate.
        ReferentialIntegrityException referentialException = (ReferentialIntegrityException)wte;
        trx.rollback();
        SubFolder pfolder;

        callback.logReferenceException(referentialException);

        // Only the map's values are compared, and only through toString, so a match depends on
        // both sides producing the same string.
        Object[] conObjs = referentialException.getLinkMap().values().toArray();
        pfolder=null;

        // 1 means the current object matched some conflicting value and is skipped; it is reset
        // for each object.
        int curFlag = 0;
        WTSet loc = new WTHashSet(16);

        for (Iterator iterator1 = deleteObjSet.iterator(); iterator1.hasNext();) {
            ObjectReference objRef = (ObjectReference)iterator1.next();
            curFlag = 0;
            // With an empty link map this loop never runs, so every object stays unmatched and the
            // whole set is deleted again.
            for (int j = 0; j < conObjs.length; j++) {
                if(objRef.getObject() instanceof Foldered)
                {
                    logger.trace("The object is instanceof Foldered");
                    // The parent folder is re-read from the database and set back on the object
                    // before comparing. A failed refresh is only logged, and the folder already
                    // held is kept.
                    if(((Foldered)objRef.getObject()).getParentFolder().getObject() != null)
                    {
                        pfolder = (SubFolder)((Foldered)objRef.getObject()).getParentFolder().getObject();
                        try
                        {
                            pfolder = (SubFolder)PersistenceHelper.manager.refresh((Persistable) pfolder);
                        }catch(ObjectNoLongerExistsException ne1)
                        {
                            logger.error("ObjectNoLongerExistsException occurred when refresh the parent folder");
                            callback.logException(ne1, deleteObjSet);
                        }
                        ((Foldered)objRef.getObject()).getParentFolder().setObject(pfolder);
                    }
                    if(objRef.getObject() instanceof RevisionControlled)
                    {
                        // A part is matched by its master, not by its own reference. For example,
                        // part A whose master string equals a map value is skipped while its
                        // sibling B without a match is deleted again.
                        if(objRef.getObject() instanceof WTPart)
                        {
                            logger.trace("object instance of WTPart and need to comapre the master");
                            Object partMaster = ((RevisionControlled)objRef.getObject()).getMaster();
                            if(partMaster.toString().equals(conObjs[j].toString()))
                            {
                                curFlag = 1;
                                break;
                            }
                        }
                        else
                            if(objRef.toString().equals(conObjs[j].toString()))
                            {
                                curFlag = 1;
                                break;
                            }
                    }
                    else
                    {
                        logger.trace("The object is NOT instanceof RevisionControlled");
                        if(objRef.toString().equals(conObjs[j].toString()))
                        {
                            curFlag = 1;
                            break;
                        }
                    }
                    pfolder = null;
                }
                else
                {
                    logger.trace("The object is NOT instanceof Foldered");
                    if(objRef.toString().equals(conObjs[j].toString()))
                    {
                        curFlag = 1;
                        break;
                    }
                }
            }

            // Objects with no match for any value are collected for the retry.
            if(curFlag == 0)
                loc.add(objRef.getObject());
        }

        // Iterating the collection yields ObjectReference entries, which the cast relies on.
        for (Iterator iterator = loc.iterator(); iterator.hasNext();)
        {
            Persistable pOgj = (Persistable)((ObjectReference) iterator.next()).getObject();
            pOgj.getPersistInfo().makePersisted(); // mark as persisted before deleting again
        }

        logger.trace("ready to delete objects again after ReferentialIntegrityException handle ");
        callback.logRealDeleteObjectSet((WTHashSet)loc);
        // A failure in this retry propagates to the caller rather than being handled again here.
        DeleteHelper.removeObjectExecute(loc, callback);
        result=true;
        return result;
            }
}
