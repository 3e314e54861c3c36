// Stand-in for the platform's policy state: the life cycle state a policy rule applies to.
package wt.admin;

import java.io.Serializable;

public class PolicyState implements Serializable {
   private static final long serialVersionUID = 1L;
   private final String stateName;

   public PolicyState(String stateName) {
      this.stateName = stateName;
   }

   public String getStateName() {
      return stateName;
   }

   @Override
   public String toString() {
      return stateName;
   }
}
