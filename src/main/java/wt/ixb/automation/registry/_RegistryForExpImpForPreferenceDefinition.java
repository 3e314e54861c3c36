/*
 * Builds a new registry Entry on each create() call, pairing wt.preference.PreferenceDefinition
 * with its handler class name and listing no superclass names and no tag names.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

public class _RegistryForExpImpForPreferenceDefinition implements RegistryForHandlers {
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("PreferenceDefinition", "wt.preference.PreferenceDefinition", "wt.preference.ixb.handlers.forclasses.ExpImpForPreferenceDefinition", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
