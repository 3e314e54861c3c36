// Stand-in for the platform's marker of objects listed among a user's recently visited objects.
package wt.recent;

import wt.fc.Persistable;

public interface RecentlyVisited extends Persistable {
}
