package wt.inf.container;

/**
 * A contained object (a template, for instance) that a container may hide from itself and the
 * containers below it through a ContainerFilterLink.
 */
public interface WTContainedFilterable extends WTContained {
   String getIdentity();
}
