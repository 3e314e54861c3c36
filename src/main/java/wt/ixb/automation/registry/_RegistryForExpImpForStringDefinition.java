package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForStringDefinition implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="" objectType="wt.iba.definition.StringDefinition" handlerClass="wt.ixb.handlers.forclasses.ExpImpForStringDefinition" handlerType="Class" contentRole="default" mode="export"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// There are no superclasses. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key is empty and the mode is "export", as in the XML. The handler is under wt.ixb,
		// not wt.iba.
		return new Entry ("", "wt.iba.definition.StringDefinition", "wt.ixb.handlers.forclasses.ExpImpForStringDefinition", "Class", "default", "export", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
