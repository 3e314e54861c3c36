// Stand-in for the platform's preference service: preference values by name and client.
package wt.preference;

import wt.util.WTException;

public interface PreferenceService {
   Object getValue(String name, String client) throws WTException;

   /** The value for a container and user; preferences are site-level here, the same everywhere. */
   default Object getValue(wt.inf.container.WTContainerRef container, String name, String client, wt.org.WTUser user) throws WTException {
      return getValue(name, client);
   }

   /** The user's own value of the preference, or the site value when the user has set none. */
   Object getValue(wt.org.WTUser user, String name, String client) throws WTException;

   /** Sets the user's own value of the preference. */
   void setValue(String name, Object value, wt.org.WTUser user) throws WTException;

   PreferenceDefinition getPreferenceDefinition(String name) throws WTException;

   PreferenceInstance getPreferenceInstance(String definitionName, wt.inf.container.WTContainer container, wt.org.WTUser user) throws WTException;
}
