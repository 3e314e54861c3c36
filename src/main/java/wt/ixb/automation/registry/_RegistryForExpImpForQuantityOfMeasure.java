package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForQuantityOfMeasure implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="" objectType="wt.units.display.QuantityOfMeasure" handlerClass="wt.ixb.handlers.forclasses.ExpImpForQuantityOfMeasure" handlerType="Class" contentRole="default" mode="export"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// There are no superclasses. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key is empty and the mode is "export", as in the XML. This handler is registered for
		// export only.
		return new Entry ("", "wt.units.display.QuantityOfMeasure", "wt.ixb.handlers.forclasses.ExpImpForQuantityOfMeasure", "Class", "default", "export", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
