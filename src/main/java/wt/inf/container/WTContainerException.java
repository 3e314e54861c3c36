/*
 * Extends WTException with five constructors that pass their arguments straight through: a
 * message, a cause, both, or a resource bundle name with message key and arguments, with or
 * without a cause.
 */
package wt.inf.container;

import wt.util.WTException;

/**
 * Raised by the container service; messages from wt.inf.container.containerResource.
 */
public class WTContainerException extends WTException {
   static final long serialVersionUID = 1;

   public WTContainerException(String message) {
      super(message);
   }

   public WTContainerException(Throwable cause) {
      super(cause);
   }

   public WTContainerException(Throwable cause, String message) {
      super(cause, message);
   }

   /**
    * Used as ("wt.inf.container.containerResource", "CANNOT_CREATE", args) by the create check.
    */
   public WTContainerException(String resource, String key, Object[] args) {
      super(resource, key, args);
   }

   public WTContainerException(Throwable cause, String resource, String key, Object[] args) {
      super(cause, resource, key, args);
   }
}
