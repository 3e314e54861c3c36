/*
 * Builds the registry Entry for wt.part.ProductLotNumberEffectivity on each create() call; nothing
 * is kept between calls, since the arrays, lists and Entry are all created anew.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForProductLotEffectivity implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="ProductLotNumberEffectivity" objectType="wt.part.ProductLotNumberEffectivity" handlerClass="wt.effectivity.ixb.handlers.forclasses.ExpImpForProductLotEffectivity" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// With an empty array, Superclasses wraps a zero-length, fixed-size list.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("ProductLotNumberEffectivity", "wt.part.ProductLotNumberEffectivity", "wt.effectivity.ixb.handlers.forclasses.ExpImpForProductLotEffectivity", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
