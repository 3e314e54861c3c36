package wt.inf.container;

/**
 * Raised when a container path names no container or more than one.
 */
public class ContainerPathException extends WTContainerException {
   static final long serialVersionUID = 1;

   public ContainerPathException(String resource, String key, Object[] args) {
      super(resource, key, args);
   }
}
