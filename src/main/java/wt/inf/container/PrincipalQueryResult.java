/*
 * Wraps a vector of found principals and a flag telling whether the search hit its size limit; the
 * vector is held as given, not copied, so later changes to it show through.
 */
package wt.inf.container;

import java.util.Enumeration;
import java.util.Vector;

import wt.org.WTPrincipal;

/**
 * The principals a principal query found, and whether the size limit cut the result.
 */
public class PrincipalQueryResult implements java.io.Serializable {
   static final long serialVersionUID = 1;

   private final Vector<WTPrincipal> principals;
   private final boolean limitExceeded;

   public PrincipalQueryResult(Vector<WTPrincipal> principals, boolean limitExceeded) {
      this.principals = principals;
      this.limitExceeded = limitExceeded;
   }

   public Enumeration<WTPrincipal> getPrincipals() {
      // Each call returns a fresh enumeration over the same vector; a null vector at construction
      // makes this and size throw.
      return principals.elements();
   }

   public int size() {
      return principals.size();
   }

   public boolean isLimitExceeded() {
      return limitExceeded;
   }
}
