package wt.inf.container;

import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;

/**
 * Runs a LookupSpec: each of its queries, restricted to one container at a time, from the start
 * container up to the end point; the results of the nearer containers come first.
 */
final class LookupSpecHelper {
   private LookupSpecHelper() {
   }

   static QueryResult lookup(LookupSpec spec) throws WTException {
      Vector results = new Vector();
      WTContainerRef end = spec.getEndPoint();
      for (ContainerIterator it = WTContainerHelper.getAncestors(spec.getStartPoint()); it.hasNext();) {
         WTContainerRef ref = it.nextContainerRef();
         int before = results.size();
         for (QuerySpec qs : spec.getQuerySpecs()) {
            QuerySpec q = (QuerySpec) qs.clone();
            if (q.getConditionCount() > 0) {
               q.appendAnd();
            }
            q.appendWhere(WTContainerHelper.getWhereContainerIs(ref), WTContainerHelper.ZERO);
            QueryResult qr = PersistenceHelper.manager.find(q);
            while (qr.hasMoreElements()) {
               results.add(qr.nextElement());
            }
         }
         if (spec.isFirstMatchOnly() && results.size() > before) {
            break;
         }
         if (end != null && end.getKey() != null && end.getKey().equals(ref.getKey())) {
            break;
         }
      }
      return new QueryResult(new ObjectVector(results));
   }
}
