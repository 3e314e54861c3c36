package wt.navigation;

import java.io.Externalizable;

/**
 * A cache that Configurable Navigation carries between the steps of one navigation, written and
 * read with the request that holds it.
 */
public interface NavigationMarkerCache extends Externalizable {
}
