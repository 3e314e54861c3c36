package wt.inf.sharing;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

/**
 * Data sharing: the maps of objects shared into a container. Implemented by
 * StandardDataSharingService.
 */
public interface DataSharingService {
   /**
    * The SharedContainerMaps whose target is the container; only the enabled ones when
    * enabledOnly, only those sharing objects of the class when sharedClass is not null.
    */
   QueryResult getMaps(WTContainerRef targetContainer, boolean enabledOnly, Class sharedClass) throws WTException;

   /**
    * The SharedContainerMaps whose target is the container, from the source container (null: from
    * any); state 1: only the enabled ones, 0: all.
    */
   QueryResult getContainerMaps(WTContainerRef sourceContainer, WTContainerRef targetContainer, int state) throws WTException;

   /** Whether the object (or its master) is shared into the container by an enabled map. */
   boolean isSharedTo(Persistable object, WTContainerRef targetContainer) throws WTException;
}
