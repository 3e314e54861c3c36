package wt.inf.container;

/**
 * What a container creator is asked to create.
 */
public class WTContainerCreateRequest {
   private final WTContainer container;

   public WTContainerCreateRequest(WTContainer container) {
      this.container = container;
   }

   public WTContainer getContainer() {
      return container;
   }
}
