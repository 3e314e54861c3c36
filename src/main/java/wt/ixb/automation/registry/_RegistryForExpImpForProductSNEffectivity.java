/*
 * Returns a new registry Entry for wt.part.ProductSerialNumberEffectivity, keyed by that type's
 * simple name, with empty superclass and tag lists.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForProductSNEffectivity implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="ProductSerialNumberEffectivity" objectType="wt.part.ProductSerialNumberEffectivity" handlerClass="wt.effectivity.ixb.handlers.forclasses.ExpImpForProductSNEffectivity" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// All six leading arguments are String, so swapping two still compiles; only their
		// position ties each to its attribute in the doc comment.
		return new Entry ("ProductSerialNumberEffectivity", "wt.part.ProductSerialNumberEffectivity", "wt.effectivity.ixb.handlers.forclasses.ExpImpForProductSNEffectivity", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
