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

   /** Whether the object (or its master) is shared into the container by an enabled map. */
   boolean isSharedTo(Persistable object, WTContainerRef targetContainer) throws WTException;
}
