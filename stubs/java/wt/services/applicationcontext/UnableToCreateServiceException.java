// Stand-in for the platform's exception when no delegate service is registered for a request.
// (Unchecked: callers such as the core manager factory call getService without declaring it.)
package wt.services.applicationcontext;

public class UnableToCreateServiceException extends ServiceNotFoundException {
   private static final long serialVersionUID = 1L;

   public UnableToCreateServiceException(String message) {
      super(message);
   }

   public UnableToCreateServiceException(Throwable cause, String message) {
      super(cause, message);
   }
}
