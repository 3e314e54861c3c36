/*
 * Builds the registry Entry for com.ptc.windchill.option.model.RuleMemberActionLink, keyed by its
 * simple name, using the option handlers package also used by the RegisteredOptionSetLink entry.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForRuleMemberActionLink implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="RuleMemberActionLink" objectType="com.ptc.windchill.option.model.RuleMemberActionLink" handlerClass="com.ptc.windchill.option.ixb.handlers.ExpImpForRuleMemberActionLink" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// Both lists come from freshly created arrays on each call, so separate Entry instances
		// share no list.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("RuleMemberActionLink", "com.ptc.windchill.option.model.RuleMemberActionLink", "com.ptc.windchill.option.ixb.handlers.ExpImpForRuleMemberActionLink", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
