package wt.ixb.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import wt.fc.PersistenceHelper;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.org.WTPrincipal;
import wt.ownership.Ownable;
import wt.ownership.OwnershipException;
import wt.ownership.OwnershipHelper;
import wt.ownership.OwnershipServerHelper;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressServerHelper;

/**
 * Helper class to temporarily take over the ownership of objects:
 * E.g., during an XML import the current owners are saved, the session user becomes the owner,
 * and afterwards the previous owners are restored.
 */

public class IXBOwnershipHelper {

    public IXBOwnershipHelper() {
        super();
    }


    /**
     * Change the owner of the given Ownable to the session principal and return the WTPrincipal, which it had before
     *
     * @param ownable
     * @return WTPrincipal
     * @throws OwnershipException
     * @throws WTException
     */
    @SuppressWarnings("deprecation")
    public static WTPrincipal takeOwnership(Ownable ownable) throws OwnershipException, WTException {

        WTPrincipal old = null;

        // Refreshing first means the returned previous owner and the change both use the persisted
        // state. The caller's ownable reference is not updated.
        Ownable refreshed = (Ownable) PersistenceHelper.manager.refresh(ownable);

        old = OwnershipHelper.getOwner(refreshed);

        OwnershipServerHelper.service.changeOwner(refreshed, SessionHelper.manager.getPrincipal(), false);

        return old;
    }

    /**
     * Same as takeOwnership(Ownable) but here a WTCollection can be given
     *
     * @param collection
     * @return WTValuedMap with the given persistable objects and their previous owners
     * @throws OwnershipException
     * @throws WTException
     */
    public static WTValuedMap takeOwnership(WTCollection collection) throws OwnershipException, WTException {

        // The keys are the refreshed objects and the values are their owners before the change.
        // Passing this map to releaseOwnership(WTValuedMap) restores them. Every member must be
        // Ownable, or the cast fails.
        WTValuedMap oldOwnerMap = new WTValuedHashMap();

        WTCollection refreshedColl = CollectionsHelper.manager.refresh(collection);

        Iterator colEntries = refreshedColl.persistableCollection().iterator();

        while (colEntries.hasNext()) {

            Object object = colEntries.next();

            // All previous owners are read before the single bulk change.
            oldOwnerMap.put(object, OwnershipHelper.getOwner((Ownable) object));
        }

        OwnershipServerHelper.service.changeOwnership(refreshedColl, SessionHelper.manager.getPrincipal(), false);

        return oldOwnerMap;
    }

    /**
     * Same as takeOwnership(Ownable) but adds the given ownable to the transaction map for validate modifiable
     *
     * @param ownable
     * @return WTPrincipal
     * @throws OwnershipException
     * @throws WTException
     */
    public static WTPrincipal takeOwnership(Ownable ownable, boolean addToWIPlist)
            throws OwnershipException, WTException {

        WTPrincipal oldOwner = takeOwnership(ownable);

        if (addToWIPlist) {

            // putInTxMapForValidateModifiable takes a collection, so the caller's ownable is
            // wrapped in a one-element set.
            WTHashSet alist = new WTHashSet();

            alist.add(ownable);

            WorkInProgressServerHelper.putInTxMapForValidateModifiable(alist);
        }

        return oldOwner;
    }

    /**
     * Same as takeOwnership(WTCollection) but adds the given collection to the transaction map for validate modifiable
     *
     * @param collection
     * @return WTValuedMap with the given persistable objects and their previous owners
     * @throws OwnershipException
     * @throws WTException
     */
    public static WTValuedMap takeOwnership(WTCollection collection, boolean addToWIPlist)
            throws OwnershipException, WTException {

        WTValuedMap oldOwnerMap = takeOwnership(collection);

        if (addToWIPlist) {

            // Adds the caller's collection, not the refreshed one.
            WorkInProgressServerHelper.putInTxMapForValidateModifiable(collection);
        }

        return oldOwnerMap;
    }

    /**
     * Change the Ownership to the given principal
     *
     * @param ownable
     * @return Ownable
     * @throws WTException
     */
    public static Ownable releaseOwnership(Ownable ownable, WTPrincipal principalToSet) throws WTException {

        // The refreshed copy is returned so the caller can go on with the changed state.
        Ownable refreshed = (Ownable) PersistenceHelper.manager.refresh(ownable);

        OwnershipServerHelper.service.changeOwner(refreshed, principalToSet, false);

        return refreshed;
    }

    /**
     * Same as releaseOwnership(Ownable, WTPrincipal) but here a WTValuedMap of ownables and their owners can be given
     *
     * @param owerPersiMap map of Ownables to the WTPrincipals to set
     * @return WTCollection with refreshed Persistables
     * @throws WTException
     */
    public static WTCollection releaseOwnership(WTValuedMap owerPersiMap) throws WTException {

        // Groups the objects by target owner so changeOwnership is called once per distinct
        // principal. For example, owners A, A and B give two calls.
        Map principalHashMap = new HashMap();

        // The returned collection holds the same refreshed objects whose owners are changed below.
        WTCollection refreshedPersiColl = new WTArrayList();

        Set origins = owerPersiMap.entrySet();

        Iterator iter = origins.iterator();

        while (iter.hasNext()) {

            WTValuedMap.WTValuedEntry element = (WTValuedMap.WTValuedEntry) iter.next();

            WTPrincipal principal = (WTPrincipal) element.getValueAsPersistable();

            Ownable refreshedPersi = (Ownable) PersistenceHelper.manager.refresh(element.getKeyAsPersistable());

            WTCollection persiColl = (WTCollection) (principalHashMap.get(principal));

            if (persiColl == null) {

                persiColl = new WTArrayList();

                principalHashMap.put(principal, persiColl);
            }

            persiColl.add(refreshedPersi);

            refreshedPersiColl.add(refreshedPersi);

            principalHashMap.put(principal, persiColl);
        }

        Set principalColl = principalHashMap.entrySet();

        Iterator pIter = principalColl.iterator();

        while (pIter.hasNext()) {

            Map.Entry principalEntry = (Map.Entry) pIter.next();

            WTPrincipal principal = (WTPrincipal) principalEntry.getKey();

            WTCollection iterasal = (WTCollection) principalEntry.getValue();

            OwnershipServerHelper.service.changeOwnership(iterasal, principal, false);
        }

        return refreshedPersiColl;
    }

    /**
     * Same as releaseOwnership(Ownable, WTPrincipal) but removes the given ownable from the transaction map for
     * validate modifiable, if it is contained in.
     *
     * @param ownable
     * @return Ownable
     * @throws WTException
     */
    @SuppressWarnings("deprecation")
    public static Ownable releaseOwnership(Ownable ownable, WTPrincipal principalToSet, boolean removeFromWIPlist)
            throws WTException {

        Ownable refreshedOwnable = releaseOwnership(ownable, principalToSet);

        if (removeFromWIPlist) {

            // If no transaction map exists, nothing is removed.
            WTCollection wtList = WorkInProgressServerHelper.getTxMapForValidateModifiable();

            if (wtList != null) {

                wtList.remove((refreshedOwnable));
            }
        }

        return refreshedOwnable;
    }

    /**
     * Same as releaseOwnership(WTValuedMap) but removes the refreshed objects from the transaction map for validate
     * modifiable, if they are contained in.
     *
     * @param owerPersiMap
     * @return WTCollection
     * @throws WTException
     */
    @SuppressWarnings("deprecation")
    public static WTCollection releaseOwnership(WTValuedMap owerPersiMap, boolean removeFromWIPlist) throws WTException {

        WTCollection refreshedPersiColl = releaseOwnership(owerPersiMap);

        if (removeFromWIPlist) {

            // Only objects in the refreshed collection are removed. Other entries in the
            // transaction map are left in place.
            WTCollection txList = WorkInProgressServerHelper.getTxMapForValidateModifiable();

            if (txList != null) {
                Iterator iter = refreshedPersiColl.iterator();

                while (iter.hasNext()) {

                    Object element = iter.next();

                    txList.remove(element);
                }
            }
        }

        return refreshedPersiColl;
    }


    @Deprecated
    public static Map<Integer, ReentrantLock> getLockMap(){
        return new HashMap<>();
    }
}
