package wt.inf.container;

/**
 * Raised when the exchange holds no classic container.
 */
public class ClassicContainerNotFoundException extends WTContainerException {
   static final long serialVersionUID = 1;

   public ClassicContainerNotFoundException() {
      super("wt.inf.container.containerResource", "CLASSIC_NOT_FOUND", null);
   }
}
