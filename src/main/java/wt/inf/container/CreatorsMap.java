/*
 * Maps container classes to their CreatorsLink, keeping insertion order, and records the
 * organisation container the map belongs to.
 */
package wt.inf.container;

import java.util.LinkedHashMap;

/**
 * An organisation container's creators configuration: container class to its CreatorsLink.
 */
public class CreatorsMap extends LinkedHashMap<Class, CreatorsLink> {
   static final long serialVersionUID = 1;

   private final WTContainerRef container;

   public CreatorsMap(WTContainerRef container) {
      this.container = container;
   }

   public WTContainerRef getContainer() {
      return container;
   }

   public CreatorsLink getCreatorsLink(Class containerClass) {
      // Returns null when no link is mapped for the class.
      return get(containerClass);
   }
}
