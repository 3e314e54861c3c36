package wt.locks;

import wt.util.WTException;

/**
 * Raised when a lock cannot be seized, released or is violated; messages from wt.locks.locksResource.
 */
public class LockException extends WTException {
   static final long serialVersionUID = 1;

   public LockException(String resource, String key, Object[] args) {
      super(resource, key, args);
   }

   public LockException(Throwable cause) {
      super(cause);
   }

   public LockException(Throwable cause, String resource, String key, Object[] args) {
      super(cause, resource, key, args);
   }
}
