package wt.inf.sharing;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.services.ServiceFactory;
import wt.vc.Iterated;
import wt.vc.Versioned;

/**
 * Entry to the data sharing service.
 */
public final class DataSharingHelper {
   public static final DataSharingService service = ServiceFactory.getService(DataSharingService.class);

   private DataSharingHelper() {
   }

   /** The container of the object; null when it is not held in one. */
   public static WTContainerRef getContainerReference(Persistable object) {
      return object instanceof WTContained ? ((WTContained) object).getContainerReference() : null;
   }

   /**
    * Of the iterations, the latest one of the greatest version (a longer version label after a
    * shorter one, labels of one length in order); null when there are none.
    */
   public static Iterated getGreatestAndLatest(QueryResult iterations) {
      Iterated best = null;
      while (iterations.hasMoreElements()) {
         Iterated i = (Iterated) iterations.nextElement();
         int order = best == null ? 1 : compareVersions(i, best);
         if (order > 0 || order == 0 && i.isLatestIteration()) {
            best = i;
         }
      }
      return best;
   }

   private static int compareVersions(Iterated a, Iterated b) {
      if (!(a instanceof Versioned) || !(b instanceof Versioned)) {
         return 0;
      }
      String x = ((Versioned) a).getVersionIdentifier().getValue();
      String y = ((Versioned) b).getVersionIdentifier().getValue();
      return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
   }
}
