package wt.filter;

import wt.fc.Persistable;

/** An object (a user, a container, ...) that owns navigation criteria. */
public interface NavigationCriteriaOwner extends Persistable {
}
