// Stand-in for the platform's deferred where condition: builds its expression from the query's class list.
package wt.pds;

import java.util.Vector;

import wt.query.WhereExpression;
import wt.util.WTException;

public interface WhereCondition {
   WhereExpression getExpression(Vector classList) throws WTException;

   int[] getOuterJoinFromIndicies();
}
