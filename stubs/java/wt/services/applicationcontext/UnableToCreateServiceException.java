// Stand-in for the platform's exception (unchecked) when no delegate service is registered for a request.
package wt.services.applicationcontext;

import wt.util.WTRuntimeException;

public class UnableToCreateServiceException extends WTRuntimeException {
   private static final long serialVersionUID = 1L;

   public UnableToCreateServiceException(String message) {
      super(message);
   }

   public UnableToCreateServiceException(Throwable cause, String message) {
      super(cause, message);
   }
}
