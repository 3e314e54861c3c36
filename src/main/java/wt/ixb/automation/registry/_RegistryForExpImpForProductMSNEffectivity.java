/*
 * Supplies the Class-kind registry Entry for wt.part.ProductMSNEffectivity, using the same handler
 * package and the same default and both values as the block, date, lot and serial effectivity
 * entries.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForProductMSNEffectivity implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="ProductMSNEffectivity" objectType="wt.part.ProductMSNEffectivity" handlerClass="wt.effectivity.ixb.handlers.forclasses.ExpImpForProductMSNEffectivity" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The positional strings follow the attribute order in the doc comment: key, object type,
		// handler class, handler kind, content role, mode.
		return new Entry ("ProductMSNEffectivity", "wt.part.ProductMSNEffectivity", "wt.effectivity.ixb.handlers.forclasses.ExpImpForProductMSNEffectivity", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
