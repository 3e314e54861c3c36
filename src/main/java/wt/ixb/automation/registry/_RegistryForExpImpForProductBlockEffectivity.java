/*
 * Returns a new registry Entry pairing wt.part.ProductBlockEffectivity with a handler in the
 * wt.effectivity handler package, keyed ProductBlockEffectivity and passing default and both.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForProductBlockEffectivity implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="ProductBlockEffectivity" objectType="wt.part.ProductBlockEffectivity" handlerClass="wt.effectivity.ixb.handlers.forclasses.ExpImpForProductBlockEffectivity" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		// Left empty; an entry that lists identifying fields, like the DerivedImage attribute
		// entry, fills this array with TagName values instead.
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("ProductBlockEffectivity", "wt.part.ProductBlockEffectivity", "wt.effectivity.ixb.handlers.forclasses.ExpImpForProductBlockEffectivity", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
