// Stand-in for the platform's exception when a policy rule with the same selector already exists.
package wt.admin;

import wt.util.WTException;

public class PolicyRuleAlreadyExistsException extends WTException {
   private static final long serialVersionUID = 1L;

   public PolicyRuleAlreadyExistsException(String resourceBundle, String key, Object[] args) {
      super(resourceBundle, key, args);
   }
}
