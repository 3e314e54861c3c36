package wt.inf.container;

import wt.util.WTException;

/**
 * Creates containers of one class; found through the service registry by the container's class
 * (and an optional selector).
 */
public interface WTContainerCreator {
   WTContainer create(WTContainerCreateRequest request) throws WTException;
}
