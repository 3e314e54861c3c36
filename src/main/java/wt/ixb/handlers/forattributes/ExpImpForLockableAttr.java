/*
 * Exports and re-creates the lock state of Lockable objects. Export writes a lock element with the
 * locked flag and, at high fidelity, also the locker and any lock note. Batch import compares each
 * object's current lock with the imported one and collects objects to unlock and locker/note maps
 * to lock. It then applies all unlocks before all locks, with access checks turned off. Objects
 * whose lock already matches are left untouched.
 */
package wt.ixb.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import wt.facade.ixb.IxbElement;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXFidelity;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.locks.LockHelper;
import wt.locks.Lockable;
import wt.org.WTPrincipalReference;
import wt.org.ixb.handlers.forattributes.ExpImpForWTPrincipalReferenceAttr;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@ExportableType(handlerType = "Attribute", className = Lockable.class, generateCode = true)
/**
 * The handler export/import attribute lockable.
 */
public class ExpImpForLockableAttr extends _ExpImpForLockableAttr {

    /**
     * These names are shared by export and import; the locker is nested as
     * lock/locker/WTPrincipalReference.
     */
    private static final String XML_LOCK = "lock";
    private static final String XML_LOCKED = "locked";
    private static final String XML_LOCKER = "locker";
    private static final String XML_LOCK_NOTE = "lockNote";

    /**
     * {@inheritDoc}
     */
    @Override
    public void exportAttribute(Object ob, IxbElement el, Exporter exporter) throws WTException {
        super.exportAttribute(ob, el, exporter);
        Lockable markUp = (Lockable) ob;
        IxbElement lockEl = el.addElement(XML_LOCK);
        // The flag is always written, so an unlocked object still produces a lock element, which
        // import reads as false.
        lockEl.addValue(XML_LOCKED, markUp.isLocked());
        if (markUp.isLocked()) {
            // Locker and note are written only at high fidelity; otherwise import finds no locker
            // and falls back to the session principal.
            if (IXFidelity.HIGH.equals(exporter.getContextData().getIXFidelity())) {
                IxbElement lockerEl = lockEl.addElement(XML_LOCKER);
                IxbHndHelper.exportAttribute(ExpImpForWTPrincipalReferenceAttr.class, markUp.getLocker(), lockerEl, exporter);
                if (markUp.getLockNote() != null) {
                    lockEl.addValue(XML_LOCK_NOTE, markUp.getLockNote());
                }
            }
        }
    }

    @Override
    public void importAttributeBatch(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
        super.importAttributeBatch(pairs, importer);
        
        int size = (pairs == null) ? 0: pairs.size();
        WTSet unlock = new WTHashSet(WTHashSet.getInitialCapacity(size));        
        WTKeyedMap doLocks = new WTKeyedHashMap();
        WTKeyedMap doLocksNotes = new WTKeyedHashMap();
        
        for (int i = 0; i < size; i++) {
            IxbHndHelper.ElementObjectPair pair = pairs.get(i);
            IxbElement el = pair.element;
            Lockable markUp = (Lockable) pair.object;
            // new Boolean(String) is true only for "true" in any case, so a missing value means
            // unlocked.
            boolean lock = new Boolean(el.getValue(XML_LOCK + "/" + XML_LOCKED)).booleanValue();
            if (lock) {
                String note = el.getElement(XML_LOCK).getValue(XML_LOCK_NOTE);
                IxbElement lockerEl = el.getElement(XML_LOCK + "/" + XML_LOCKER + "/" + "WTPrincipalReference");
                WTPrincipalReference principalRef = null;
                if (lockerEl != null) {                        
                    principalRef = (WTPrincipalReference) IxbHndHelper.importAttribute(ExpImpForWTPrincipalReferenceAttr.class,
                    		principalRef, lockerEl, importer);
                }
                // Without an imported locker, the lock is taken for the user running the import.
                if (principalRef == null) {
                    principalRef = WTPrincipalReference.newWTPrincipalReference(
                            SessionHelper.manager.getPrincipal());
                }
                if (needsLock(markUp, principalRef, note)) {
                	doLocks.put(markUp, principalRef);
                    doLocksNotes.put(markUp, note);
                    // An object already locked, but by another locker or with another note, must
                    // be unlocked before it can be relocked with the imported values.
                    if (markUp.isLocked()) {
                        unlock.add(markUp);
                    }
                }
            } else if (markUp.isLocked()) {
                unlock.add(markUp);
            }            
        }
        
        // 'unlock' also contains the objects that should be locked but
        // are currently locked - this means that they need to be unlocked 
        // first and later on locked to match import XML info.
        boolean currentSetting = SessionServerHelper.manager.setAccessEnforced(false);              
        // Unlocks run first because the unlock set includes objects that are relocked afterwards;
        // access enforcement stays off for both service calls.
        try {
            if (unlock != null && unlock.size() > 0) {
                LogHelper.devLog("Unlocking " + String.valueOf(unlock.size()) + " lockable objects");
                LockHelper.service.unlock(unlock);
            }
            
            if (doLocks != null && doLocks.size() > 0) {
                LogHelper.devLog("Locking " + String.valueOf(doLocks.size()) + " lockable objects");
                LockHelper.service.lock(doLocks, doLocksNotes);                
            }
        } catch (WTPropertyVetoException e) {
            // A veto during unlock or lock is only logged, so the import continues with the lock
            // state partly applied.
            LogHelper.devExc(e, "Exception in ExpImpForLockableAttr");
        } finally {
            // The earlier enforcement setting is restored even when a call throws.
            SessionServerHelper.manager.setAccessEnforced(currentSetting);
        }
    }
    
    /**
     * True when the locker is missing or different, or when the notes differ; two null notes count
     * as equal. Example: same locker, current note "a", imported note null gives true.
     */
    private boolean needsLock(Lockable markUp, WTPrincipalReference principalRef, String note) {
        if (markUp.getLocker() == null || (!markUp.getLocker().equals(principalRef))) {
            return true;
        }

        if (markUp.getLockNote() == null && note != null) {
            return true;
        } else if (markUp.getLockNote() != null && (!markUp.getLockNote().equals(note))) {
            return true;
        }

        return false;
    }

}
