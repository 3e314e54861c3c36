/*
 * Supplies the registry Entry for wt.preference.PreferenceClientDefinition through create(), built
 * from fixed strings and two empty lists.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

public class _RegistryForExpImpForPreferenceClientDefinition implements RegistryForHandlers {
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key passed first is LinkPreferenceClientDefinition, not the simple name
		// PreferenceClientDefinition of the object type.
		return new Entry ("LinkPreferenceClientDefinition", "wt.preference.PreferenceClientDefinition", "wt.preference.ixb.handlers.forclasses.ExpImpForPreferenceClientDefinition", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
