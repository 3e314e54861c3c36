// Stand-in for the platform's preference service: preference values by name and client.
package wt.preference;

import wt.util.WTException;

public interface PreferenceService {
   Object getValue(String name, String client) throws WTException;
}
