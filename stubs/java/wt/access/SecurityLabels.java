// Stand-in for the platform's security labels of an object, kept in their string form "label=value,...".
package wt.access;

import wt.util.WTException;

public class SecurityLabels implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private final String labels;

   private SecurityLabels(String labels) {
      this.labels = labels;
   }

   public static SecurityLabels newSecurityLabels(String labels) throws WTException {
      return new SecurityLabels(labels);
   }

   @Override
   public String toString() {
      return labels;
   }
}
