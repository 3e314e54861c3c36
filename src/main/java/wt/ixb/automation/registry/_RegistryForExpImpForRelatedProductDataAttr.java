/*
 * Creates the attribute-handler Entry for wt.change2.RelatedProductData with an empty key, the
 * handler kind Attribute and the values default and both.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForRelatedProductDataAttr implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;Attr key="" objectType="wt.change2.RelatedProductData" handlerClass="wt.change2.ixb.attr.ExpImpForRelatedProductDataAttr" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key is empty here, as in the other Attribute entries in this package, while Class
		// entries mostly pass the type's simple name.
		return new Entry ("", "wt.change2.RelatedProductData", "wt.change2.ixb.attr.ExpImpForRelatedProductDataAttr", "Attribute", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
