// Stand-in for the platform's unchecked method server failure, with a message and a nested cause.
package wt.method;

public class MethodServerException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public MethodServerException(String message) {
      super(message);
   }

   public MethodServerException(String message, Throwable cause) {
      super(message, cause);
   }

   public MethodServerException(Throwable cause) {
      super(cause);
   }

   public Throwable getNestedThrowable() {
      return getCause();
   }
}
