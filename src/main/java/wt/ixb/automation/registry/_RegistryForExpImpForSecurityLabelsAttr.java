/*
 * Supplies the Attribute-kind registry Entry for wt.access.SecurityLabeled, pointing at a handler
 * in a forattributes package, with an empty key and the values default and both.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForSecurityLabelsAttr implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;Attr key="" objectType="wt.access.SecurityLabeled" handlerClass="wt.access.ixb.handlers.forattributes.ExpImpForSecurityLabelsAttr" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		// No TagName values are passed, so the list is empty.
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("", "wt.access.SecurityLabeled", "wt.access.ixb.handlers.forattributes.ExpImpForSecurityLabelsAttr", "Attribute", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
