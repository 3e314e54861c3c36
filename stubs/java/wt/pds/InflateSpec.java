// Stand-in for the platform's inflate specification: fetches the stored objects named by raw ids.
package wt.pds;

import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.StandardPersistenceManager;
import wt.query.QueryException;

public class InflateSpec implements StatementSpec {
   private static final long serialVersionUID = 1L;

   private final RawOidHolderArray oids;

   public InflateSpec(RawOidHolderArray oids) {
      this.oids = oids;
   }

   /** The spec for the objects (or references) given. */
   public InflateSpec(Object[] objects) throws wt.util.WTPropertyVetoException {
      this(new RawOidHolderArray(objects));
   }

   public RawOidHolderArray getOids() {
      return oids;
   }

   /** One row per id whose object is stored; deleted objects are left out. */
   @Override
   public List<Object[]> evaluate() throws QueryException {
      List<Object[]> rows = new ArrayList<>();
      for (Object o : oids.getRows()) {
         Object[] row = (Object[]) o;
         Persistable p = StandardPersistenceManager.datastore()
               .resolve(ObjectIdentifier.newObjectIdentifier((String) row[0], ((Number) row[1]).longValue()));
         if (p != null) {
            rows.add(new Object[] { p });
         }
      }
      return rows;
   }

   @Override
   public boolean isSingleSelect() {
      return true;
   }

   @Override
   public Object clone() {
      return new InflateSpec(oids);
   }
}
