package wt.inf.container;

/**
 * Marks the organisation container type.
 */
public interface OrgContainerIfc extends WTContainer {
}
