package wt.inf.sharing;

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
}
