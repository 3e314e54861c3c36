// Stand-in for the platform's array of raw object ids: rows of {classname, long id}.
package wt.pds;

import wt.util.WTPropertyVetoException;

public class RawOidHolderArray implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private final Object[] rows;

   public RawOidHolderArray(Object[] rows) throws WTPropertyVetoException {
      this.rows = rows;
   }

   public Object[] getRows() {
      return rows;
   }
}
