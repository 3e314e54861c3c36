/*
 * Supplies the Class-kind registry Entry for
 * com.ptc.windchill.enterprise.requirement.SpecificationUsageLink, keyed by that link's simple
 * name. The same object type also has an Attribute-kind entry, and only the handler and kind
 * separate the two.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForSpecificationUsageLink implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="SpecificationUsageLink" objectType="com.ptc.windchill.enterprise.requirement.SpecificationUsageLink" handlerClass="com.ptc.windchill.enterprise.requirement.ixb.handlers.forclasses.ExpImpForSpecificationUsageLink" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// Key, object type and handler share the SpecificationUsageLink name, and the last strings
		// are default and both.
		return new Entry ("SpecificationUsageLink", "com.ptc.windchill.enterprise.requirement.SpecificationUsageLink", "com.ptc.windchill.enterprise.requirement.ixb.handlers.forclasses.ExpImpForSpecificationUsageLink", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
