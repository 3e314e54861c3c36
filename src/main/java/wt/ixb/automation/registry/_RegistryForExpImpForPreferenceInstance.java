/*
 * Returns a new registry Entry for wt.preference.PreferenceInstance with an empty key, passing
 * preferenceExportApplication and export where most sibling entries pass default and both.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

public class _RegistryForExpImpForPreferenceInstance implements RegistryForHandlers {
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("", "wt.preference.PreferenceInstance", "wt.preference.ixb.handlers.forclasses.ExpImpForPreferenceInstance", "Class", "preferenceExportApplication", "export", new Superclasses(_slist), _tlist);
	}
}
