/*
 * Holds a container's path string, either given as is or computed from a container reference
 * through WTContainerHelper.getPath.
 */
package wt.inf.container;

import wt.util.WTException;

/**
 * The path of a container (see ContainerPathHelper for its form).
 */
public class ContainerPath implements java.io.Serializable {
   static final long serialVersionUID = 1;

   private final String externalForm;

   public ContainerPath(String externalForm) {
      // The string is stored unparsed and unchecked; toString and getExternalForm both return it
      // unchanged.
      this.externalForm = externalForm;
   }

   public ContainerPath(WTContainerRef containerRef) throws WTException {
      this(WTContainerHelper.getPath(containerRef));
   }

   public String getExternalForm() {
      return externalForm;
   }

   @Override
   public String toString() {
      return externalForm;
   }
}
