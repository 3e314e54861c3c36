// Stand-in for the platform's preference service: preference values by name and client.
package wt.preference;

import wt.util.WTException;

public interface PreferenceService {
   Object getValue(String name, String client) throws WTException;

   PreferenceDefinition getPreferenceDefinition(String name) throws WTException;

   PreferenceInstance getPreferenceInstance(String definitionName, wt.inf.container.WTContainer container, wt.org.WTUser user) throws WTException;
}
