package wt.inf.sharing;

import wt.services.ServiceFactory;

/**
 * Entry to the data sharing service.
 */
public final class DataSharingHelper {
   public static final DataSharingService service = (DataSharingService) ServiceFactory.getService(DataSharingService.class);

   private DataSharingHelper() {
   }
}
