package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForRepresentation implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="Representation" objectType="wt.viewmarkup.DerivedImage" handlerClass="wt.ixb.handlers.forclasses.ExpImpForRepresentation" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// There are no superclasses. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key "Representation" is used for the object type wt.viewmarkup.DerivedImage, not for
		// a type of that name.
		return new Entry ("Representation", "wt.viewmarkup.DerivedImage", "wt.ixb.handlers.forclasses.ExpImpForRepresentation", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
