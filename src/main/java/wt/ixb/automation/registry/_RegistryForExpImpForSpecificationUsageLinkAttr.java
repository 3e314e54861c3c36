/*
 * Creates the Attribute-kind Entry for
 * com.ptc.windchill.enterprise.requirement.SpecificationUsageLink. It has an empty key and a
 * handler from the forattributes package, and it pairs with the Class-kind entry for the same
 * link.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForSpecificationUsageLinkAttr implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;Attr key="" objectType="com.ptc.windchill.enterprise.requirement.SpecificationUsageLink" handlerClass="com.ptc.windchill.enterprise.requirement.ixb.handlers.forattributes.ExpImpForSpecificationUsageLinkAttr" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// Only the first, third and fourth arguments differ from the Class-kind entry for this
		// link: empty key, the attribute handler, and Attribute.
		return new Entry ("", "com.ptc.windchill.enterprise.requirement.SpecificationUsageLink", "com.ptc.windchill.enterprise.requirement.ixb.handlers.forattributes.ExpImpForSpecificationUsageLinkAttr", "Attribute", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
