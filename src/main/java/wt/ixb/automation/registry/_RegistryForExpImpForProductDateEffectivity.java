/*
 * Creates the registry Entry for wt.effectivity.WTDatedEffectivity, handled by
 * ExpImpForProductDateEffectivity, with no superclasses and no tag names.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForProductDateEffectivity implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="WTDatedEffectivity" objectType="wt.effectivity.WTDatedEffectivity" handlerClass="wt.effectivity.ixb.handlers.forclasses.ExpImpForProductDateEffectivity" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// Key and object type both use the name WTDatedEffectivity, not the ProductDateEffectivity
		// name carried by the class and the handler.
		return new Entry ("WTDatedEffectivity", "wt.effectivity.WTDatedEffectivity", "wt.effectivity.ixb.handlers.forclasses.ExpImpForProductDateEffectivity", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
