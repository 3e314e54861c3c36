/*
 * Creates the Attribute-kind Entry for wt.query.SavedQuery, the same object type that the
 * SavedQuery Class entry uses.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForSearchCriteriaAttr implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;Attr key="" objectType="wt.query.SavedQuery" handlerClass="com.ptc.windchill.enterprise.search.ixb.handlers.forclasses.attr.ExpImpForSearchCriteriaAttr" contentRole="default" mode="both" /&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The handler class lives under a forclasses.attr package, yet the fourth argument is
		// Attribute and the key is empty.
		return new Entry ("", "wt.query.SavedQuery", "com.ptc.windchill.enterprise.search.ixb.handlers.forclasses.attr.ExpImpForSearchCriteriaAttr", "Attribute", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
