// Stand-in for the platform's exception when no policy rule has the given selector.
package wt.admin;

import wt.util.WTException;

public class PolicyRuleDoesNotExistException extends WTException {
   private static final long serialVersionUID = 1L;

   public PolicyRuleDoesNotExistException() {
      super("The policy rule does not exist");
   }
}
