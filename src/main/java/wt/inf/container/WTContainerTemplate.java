package wt.inf.container;

/**
 * A container template: what a new container of a class is created from.
 */
public interface WTContainerTemplate extends WTContainedFilterable {
   String getName();

   String getContainerClassName();

   String getDescription();

   boolean isEnabled();
}
